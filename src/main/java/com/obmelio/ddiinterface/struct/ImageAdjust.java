/*
 * Holds four int image settings: brightness, contrast, gamma and sharpness, all stored unchecked.
 * Every setter returns 0, setBrightness as an int and the other three as a byte.
 */
package com.obmelio.ddiinterface.struct;

public class ImageAdjust {
	
	private int brightness;
	private int contrast;
	private int gamma;
	private int sharpness;
	public int getBrightness() {
		return brightness;
	}
	public int getContrast() {
		return contrast;
	}
	public int getGamma() {
		return gamma;
	}
	public int getSharpness() {
		return sharpness;
	}
	public int setBrightness(int brightness) {
		this.brightness = brightness;
		return 0;
	}
	
	public byte setContrast(int contrast) {
		this.contrast = contrast;
		return 0;
	}
	
	public byte setGamma(int gamma) {
		this.gamma = gamma;
		return 0;
	}
	
	public byte setSharpness(int sharpness) {
		this.sharpness = sharpness;
		return 0;
	}
	
}
