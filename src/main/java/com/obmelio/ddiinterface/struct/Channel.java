/*
 * Holds rate, gain and volume ints and a 2-byte data buffer.
 */
package com.obmelio.ddiinterface.struct;

public class Channel {
	private int rate;
	private int gain;
	private byte[] data = new byte[2];
	private int index;
	private int volume;
	public int getRate() {
		return rate;
	}
	public int getGain() {
		return gain;
	}
	public byte[] getData() {
		return data;
	}
	
	public int setRate(int rate) {
		this.rate = rate;
		return 0;
	}
	
	public int setGain(int gain) {
		this.gain = gain;
		return 0;
	}
	
	/**
	 * Copies at most two bytes, using the index field as the loop counter, which is left at the
	 * count copied. A 1-byte input sets data[0] and leaves index at 1.
	 */
	public int setData(byte[] data) {
		for (index=0; index<2&&index<data.length; index++) {
			this.data[index] = data[index];
		}
		return 0;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
	
}
