/*
 * Holds a status byte, a 6-byte serial, a 10-byte token and a flag byte.
 */
package com.obmelio.ddiinterface.struct;

public class Receipt {
	
	private byte status;
	private byte[] serial = new byte[6];
	private byte[] token = new byte[10];
	private byte flag;
	private int index;
	public byte getStatus() {
		return status;
	}
	public byte[] getSerial() {
		return serial;
	}
	public byte[] getToken() {
		return token;
	}
	public byte getFlag() {
		return flag;
	}
	public int setStatus(byte status) {
		this.status = status;
		return 0;
	}
	
	/**
	 * Copies at most six bytes, using the index field as the counter; setToken does the same with
	 * ten. Shorter input leaves the later bytes unchanged.
	 */
	public int setSerial(byte[] serial) {
		for (index=0; index<6&&index<serial.length; index++) {
			this.serial[index] = serial[index];
		}
		return 0;
	}
	
	public int setToken(byte[] token) {
		for (index=0; index<10&&index<token.length; index++) {
			this.token[index] = token[index];
		}
		return 0;
	}
	
	public int setFlag(byte flag) {
		this.flag = flag;
		return 0;
	}
}
