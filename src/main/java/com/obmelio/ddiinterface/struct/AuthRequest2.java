/*
 * Holds one request as a 2-byte pin, a mode byte, a 10-byte password, a retries byte, a 24-byte
 * challenge and a status byte. Array setters keep the caller's array itself, so its length is not
 * enforced. Later changes to that array show through the getters.
 */
package com.obmelio.ddiinterface.struct;

public class AuthRequest2 {
	
	private byte[] pin = new byte[2];
	private byte mode;
	private byte[] password = new byte[10];
	private byte retries;
	private byte[] challenge = new byte[24];
	private byte status;
	
	public byte[] getPin() {
		return pin;
	}
	
	public void setPin(byte[] pin) {
		this.pin = pin;
	}
	
	public byte getMode() {
		return mode;
	}
	
	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	public byte[] getChallenge() {
		return challenge;
	}
	
	public void setChallenge(byte[] challenge) {
		this.challenge = challenge;
	}
	
	public byte getRetries() {
		return retries;
	}
	
	public void setRetries(byte retries) {
		this.retries = retries;
	}
	
	public byte getStatus() {
		return status;
	}
	
	public void setStatus(byte status) {
		this.status = status;
	}
	public byte[] getPassword() {
		return password;
	}
	public void setPassword(byte[] password) {
		this.password = password;
	}
	

}
