/*
 * Holds a mode, a length, a 3-byte code and a check byte.
 */
package com.obmelio.ddiinterface.struct;

public class Frame {
	
	private int mode;
	private int length;
	private byte[] code = new byte[3];
	private byte check;
	public int getMode() {
		return mode;
	}
	public int getLength() {
		return length;
	}
	public byte[] getCode() {
		return code;
	}
	public byte getCheck() {
		return check;
	}
	public int setMode(int mode) {
		this.mode = mode;
		return 0;
	}
	
	public int setLength(int length) {
		this.length = length;
		return 0;
	}
	
	/**
	 * Copies at most three bytes into the existing code buffer and returns 0. With a 2-byte input,
	 * code[2] keeps its old value.
	 */
	public int setCode(byte[] code) {
		int i = 0;
		for (i=0; i<3 && i<code.length; i++) {
			this.code[i] = code[i];
		}
		return 0;
	}
	
	public byte setCheck(byte check) {
		this.check = check;
		return 0;
	}
}
