/*
 * Holds a card function and a mode byte; the no-argument constructor leaves the function null and
 * the mode at 6, while the other constructor sets both.
 */
package com.mf.mpos.command;

import com.mf.mpos.pub.PosConstants;

public class FunctionConfig {

	private PosConstants.CardFunction function;
	private byte mode = 6;

	public FunctionConfig() {

	}

	public FunctionConfig(PosConstants.CardFunction function, byte mode) {
		this.function = function;
		this.mode = mode;
	}

	public PosConstants.CardFunction getFunction() {
		return function;
	}

	public void setFunction(PosConstants.CardFunction function) {
		this.function = function;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

}
