/*
 * Holds width, height and depth ints. Each setter stores its value unchecked and always returns 0.
 */
package com.obmelio.ddiinterface.struct;

public class Size3D {
	private int reserved;
	private int width;
	private int height;
	private int depth;
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getDepth() {
		return depth;
	}
	public int setWidth(int width) {
		this.width = width;
		return 0;
	}
	public int setHeight(int height) {
		this.height = height;
		return 0;
	}
	public int setDepth(int depth) {
		this.depth = depth;
		return 0;
	}
}
