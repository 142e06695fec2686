/*
 * Holds a 12-byte serial, a version byte, a 32-byte signature and a flag byte. Array setters store
 * the caller's array itself, so sizes are not enforced and later caller changes show through.
 */
package com.obmelio.ddiinterface.struct;

public class Credential {

	private byte[] serial = new byte[12];
	private byte version;
	private byte[] signature = new byte[32];
	private byte flag;
	
	public byte[] getSerial() {
		return serial;
	}
	
	public void setSerial(byte[] serial) {
		this.serial = serial;
	}
	
	public byte getVersion() {
		return version;
	}
	
	public void setVersion(byte version) {
		this.version = version;
	}
	
	public byte[] getSignature() {
		return signature;
	}
	
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	
	public byte getFlag() {
		return flag;
	}
	
	public void setFlag(byte flag) {
		this.flag = flag;
	}
	
}
