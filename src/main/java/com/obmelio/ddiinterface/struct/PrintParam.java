/*
 * Holds print parameters as single bytes (type, subtype, width, height, density, align and
 * checksum) plus a 25-byte payload buffer whose getter returns the live array.
 */
package com.obmelio.ddiinterface.struct;

public class PrintParam {

	private byte type;
	private byte subType;
	private byte width;
	private byte height;
	private byte density;
	private byte align;
	private byte[] payload = new byte[25];
	private byte checksum;

	public byte getType() {
		return type;
	}

	public byte getSubType() {
		return subType;
	}

	public byte getWidth() {
		return width;
	}

	public byte getHeight() {
		return height;
	}

	public byte getDensity() {
		return density;
	}

	public byte getAlign() {
		return align;
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte getChecksum() {
		return checksum;
	}

	public int setType(byte type) {
		this.type = type;
		return 0;
	}

	public int setSubType(byte subType) {
		this.subType = subType;
		return 0;
	}

	public int setWidth(byte width) {
		this.width = width;
		return 0;
	}

	public int setHeight(byte height) {
		this.height = height;
		return 0;
	}

	public int setDensity(byte density) {
		this.density = density;
		return 0;
	}

	public int setAlign(byte align) {
		this.align = align;
		return 0;
	}

	/**
	 * Copies from the start of the input into the existing payload, stopping at ten bytes or the
	 * input length, whichever is shorter. Bytes not written keep their previous values, so a
	 * 4-byte input changes only indexes 0-3. Null input throws NullPointerException.
	 */
	public int setPayload(byte[] payload) {
		int i = 0;
		for (i = 0; i < 10 && i < payload.length; i++) {
			this.payload[i] = payload[i];
		}
		return 0;
	}

	public int setChecksum(byte checksum) {
		this.checksum = checksum;
		return 0;
	}

}
