/*
 * Holds a packet's single-byte fields and two fixed buffers, a 24-byte header and a 20-byte body,
 * whose getters return the live arrays.
 */
package com.obmelio.ddiinterface.struct;

public class Packet {
	private byte kind;
	private byte flag;
	private byte[] header = new byte[24];
	private byte mode;
	private byte level;
	private byte[] body = new byte[20];
	private byte crc;
	public byte getKind() {
		return kind;
	}
	public byte getFlag() {
		return flag;
	}
	public byte getMode() {
		return mode;
	}
	public byte getLevel() {
		return level;
	}
	public byte getCrc() {
		return crc;
	}
	public byte[] getHeader() {
		return header;
	}
	public byte[] getBody() {
		return body;
	}
	public int setKind(byte kind) {
		this.kind = kind;
		return 0;
	}
	public int setFlag(byte flag) {
		this.flag = flag;
		return 0;
	}
	public int setMode(byte mode) {
		this.mode = mode;
		return 0;
	}
	public int setLevel(byte level) {
		this.level = level;
		return 0;
	}
	public int setCrc(byte crc) {
		this.crc = crc;
		return 0;
	}
	/**
	 * Copies exactly 24 bytes, so the input needs at least that many. A shorter array throws
	 * ArrayIndexOutOfBoundsException after the earlier bytes are copied, and extra bytes are
	 * ignored.
	 */
	public int setHeader(byte[] header) {
		int i = 0;
		for(i=0; i<24; i++) {
			this.header[i] = header[i];
		}
		return 0;
	}
	/**
	 * Same rule as the header, with 20 bytes for the body.
	 */
	public int setBody(byte[] body) {
		int i = 0;
		for (i=0; i<20; i++) {
			this.body[i] = body[i];
		}
		return 0;
	}
	
}
