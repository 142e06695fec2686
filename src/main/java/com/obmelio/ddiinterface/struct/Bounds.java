/*
 * Plain holder for four int edges (top, right, left and bottom) with no checks between them.
 */
package com.obmelio.ddiinterface.struct;

public class Bounds {
	private int reserved;
	private int top;
	private int right;
	private int left;
	private int bottom;
	public int getTop() {
		return top;
	}
	public int getRight() {
		return right;
	}
	public int getLeft() {
		return left;
	}
	public int getBottom() {
		return bottom;
	}
	/**
	 * setTop, setRight and setLeft store the value unchecked and always return 0; setBottom
	 * returns nothing.
	 */
	public int setTop(int top) {
		this.top = top;
		return 0;
	}
	public int setRight(int right) {
		this.right = right;
		return 0;
	}
	public int setLeft(int left) {
		this.left = left;
		return 0;
	}
	public void setBottom(int bottom) {
		this.bottom = bottom;
	}
}
