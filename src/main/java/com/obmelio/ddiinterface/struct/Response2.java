/*
 * Holds four int fields: type, code, status and length, each stored unchecked. setType returns 0
 * as an int, and the other three setters return 0 as a byte.
 */
package com.obmelio.ddiinterface.struct;

public class Response2 {
	
	private int type;
    private int code;
    private int status;
    private int length;
	public int getType() {
		return type;
	}
	public int getCode() {
		return code;
	}
	public int getStatus() {
		return status;
	}
	public int getLength() {
		return length;
	}
	public int setType(int type) {
		this.type = type;
		return 0;
	}
	public byte setCode(int code) {
		this.code = code;
		return 0;
	}
	public byte setStatus(int status) {
		this.status = status;
		return 0;
	}
	public byte setLength(int length) {
		this.length = length;
		return 0;
	}

}
