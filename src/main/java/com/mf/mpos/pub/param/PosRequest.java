/*
 * Builds a command request for a device. The static factories pick a command number from 1 to 9
 * and fill only the fields that command uses, and writeTo then writes every field in a fixed
 * order. Commands 1 and 2 carry only the number, 3, 5 and 7 add an index and a length, and 4, 6
 * and 8 add an index and a payload. Command 9 adds a sub-command and a payload. Fields a factory
 * leaves unset go out as their defaults: 0 for the numbers and null for the payload.
 */
package com.mf.mpos.pub.param;

import com.dorvafen.messaging.SdkCommand;

public class PosRequest {


	public static PosRequest createType1(){

		return new PosRequest(1);
	}
	public static PosRequest createType2(){

		return new PosRequest(2);
	}
	public static PosRequest createType3(int index, int length){

		return new PosRequest(3, index ,length);
	}
	public static PosRequest createType4(int index, byte[] payload){

		return new PosRequest(4,index, payload);
	}

	public static PosRequest createType5(int index, int length){

		return new PosRequest(5,index, length);
	}
	public static PosRequest createType6(int index, byte[] payload){

		return new PosRequest(6,index, payload);
	}
	public static PosRequest createType7(int index, int length){

		return new PosRequest(7,index, length);
	}
	public static PosRequest createType8(int index, byte[] payload){

		return new PosRequest(8,index, payload);
	}
	public static PosRequest createType9( int subCmd, byte[] payload){

		// The sub-command comes first in this factory but last in the constructor, and the (int,
		// byte[], int) parameter types keep that constructor apart from the (int, int, byte[])
		// one.
		return new PosRequest( 9, payload, subCmd);
	}

	private byte cmd;
	private byte subCmd = 0;
	private int index = 0;
	private int length = 0;
	private byte[] payload;


	public PosRequest(int cmd){
		
		// The int is narrowed to a byte, so values above 127 wrap, e.g. 200 becomes -56.
		setCmd((byte)cmd);

	}

	public PosRequest(int cmd, int index, int length){

		setCmd((byte)cmd);
		setIndex(index);
		setLength(length);

	}
	public PosRequest(int cmd, int index, byte[] payload){

		setCmd((byte)cmd);
		setIndex(index);
		setPayload(payload);
	}

	public PosRequest( int cmd, byte[] payload, int subCmd){

		setCmd((byte)cmd);
		setPayload(payload);
		setSubCmd((byte)subCmd);
	}




	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}



	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}


	public byte getCmd() {
		return cmd;
	}

	public byte getSubCmd() {
		return subCmd;
	}

	public void setSubCmd(byte subCmd) {
		this.subCmd = subCmd;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * The order is fixed as command, sub-command, index, length, payload, and changing it changes
	 * the encoded layout.
	 */
	public void writeTo(SdkCommand sdk){

		sdk.append(getCmd());
		sdk.append(getSubCmd());
		sdk.append(getIndex());
		sdk.append(getLength());
		sdk.append(getPayload());
	}

	
}
