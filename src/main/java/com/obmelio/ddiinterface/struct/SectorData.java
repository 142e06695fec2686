/*
 * Holds a page, offset and length, separate 512-byte read and write buffers, and an int result.
 */
package com.obmelio.ddiinterface.struct;

public class SectorData {
	
	private int page;
	private int offset;
	private int length;
	private byte[] readBuffer = new byte[512];
	private byte[] writeBuffer = new byte[512];
	private int result;
	public int getPage() {
		return page;
	}
	public int getOffset() {
		return offset;
	}
	public int getLength() {
		return length;
	}
	public byte[] getReadBuffer() {
		return readBuffer;
	}
	public byte[] getWriteBuffer() {
		return writeBuffer;
	}
	public int getResult() {
		return result;
	}
	public int setPage(int page) {
		this.page = page;
		return 0;
	}
	public int setOffset(int offset) {
		this.offset = offset;
		return 0;
	}
	public int setLength(int length) {
		this.length = length;
		return 0;
	}
	/**
	 * Buffer setters store the caller's array itself, so the 512-byte size holds only until a
	 * buffer is replaced.
	 */
	public void setReadBuffer(byte[] readBuffer) {
		this.readBuffer = readBuffer;
	}
	public void setWriteBuffer(byte[] writeBuffer) {
		this.writeBuffer = writeBuffer;
	}
	public int setResult(int result) {
		this.result = result;
		return 0;
	}
    
}
