/*
 * Holds top, right and left int offsets. Each setter stores its value unchecked and returns 0.
 */
package com.obmelio.ddiinterface.struct;

public class Padding {
	private int reserved;
	private int top;
	private int right;
	private int left;
	public int getLeft() {
		return left;
	}
	public int getRight() {
		return right;
	}
	public int getTop() {
		return top;
	}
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
}
