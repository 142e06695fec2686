/*
 * Holds raster geometry (rows, columns, tile width and height, an origin and a depth) plus a
 * 256-byte data buffer. No setter checks these values against each other.
 */
package com.obmelio.ddiinterface.struct;

public class RasterData {
	
	private int rows;
	private int columns;
	private int tileWidth;
	private int tileHeight;
	private int originX;
	private int originY;
	private int depth;
	private byte[] data = new byte[256];
	private int index;
	
	public int getRows() {
		return rows;
	}
	
	public int getOriginX() {
		return originX;
	}
	
	public int getColumns() {
		return columns;
	}
	
	public int getTileWidth() {
		return tileWidth;
	}
	
	public int getOriginY() {
		return originY;
	}
	
	public int getTileHeight() {
		return tileHeight;
	}
	
	public int getDepth() {
		return depth;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public int setRows(int rows) {
		this.rows = rows;
		return 0;
	}
	
	public int setColumns(int columns) {
		this.columns = columns;
		return 0;
	}
	
	public int setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
		return 0;
	}
	
	public int setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
		return 0;
	}
	
	public int setOriginX(int originX) {
		this.originX = originX;
		return 0;
	}
	
	public int setOriginY(int originY) {
		this.originY = originY;
		return 0;
	}
	
	public int setDepth(int depth) {
		this.depth = depth;
		return 0;
	}
	
	/**
	 * Copies exactly 256 bytes, using the index field as the counter and leaving it at 256. Input
	 * shorter than 256 bytes throws ArrayIndexOutOfBoundsException partway through, after the
	 * earlier bytes are copied. Bytes beyond 256 are ignored.
	 */
	public int setData(byte[] data) {
		for (index=0; index<256; index++) {
			this.data[index] = data[index];
		}
		return 0;
	}
}
