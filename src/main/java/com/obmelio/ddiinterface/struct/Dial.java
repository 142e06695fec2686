/*
 * Holds four ints: angle, radius, count and scale. Each setter stores its value unchecked and
 * returns 0, as an int for setAngle and as a byte for the rest.
 */
package com.obmelio.ddiinterface.struct;

public class Dial {
	
	private int angle;
	private int radius;
	private int count;
	private int scale;

	public int getAngle() {
		return angle;
	}

	public int getRadius() {
		return radius;
	}

	public int getCount() {
		return count;
	}

	public int getScale() {
		return scale;
	}

	public int setAngle(int angle) {
		this.angle = angle;
		return 0;
	}

	public byte setRadius(int radius) {
		this.radius = radius;
		return 0;
	}

	public byte setCount(int count) {
		this.count = count;
		return 0;
	}

	public byte setScale(int scale) {
		this.scale = scale;
		return 0;
	}

}
