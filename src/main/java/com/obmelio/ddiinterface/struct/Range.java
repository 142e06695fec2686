/*
 * Holds a minimum, a maximum and a step. Nothing checks that the minimum is at most the maximum or
 * that the step is positive.
 */
package com.obmelio.ddiinterface.struct;

public class Range {

	private int reserved;
	private int minValue;
	private int maxValue;
	private int step;

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int setMinValue(int minValue) {
		this.minValue = minValue;
		return 0;
	}

	public int setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		return 0;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
