/*
 * Holds certificate fields in fixed buffers: a 10-byte name, 32-byte certificate, 32-byte
 * signature and 4-byte version, plus type and flag bytes.
 */
package com.obmelio.ddiinterface.struct;

public class CertInfo {
	
	private byte[] certName = new byte[10];
	private byte[] certificate = new byte[32];
	private byte[] signature = new byte[32];
	byte certType;
	byte certFlag;
	private byte[] certVersion = new byte[4];
	public byte[] getCertName() {
		return certName;
	}
	public byte[] getCertificate() {
		return certificate;
	}
	public byte[] getSignature() {
		return signature;
	}
	public byte getCertType() {
		return certType;
	}
	public byte getCertFlag() {
		return certFlag;
	}
	public byte[] getCertVersion() {
		return certVersion;
	}
	/**
	 * Array setters copy into the existing buffer up to its size and always return 0. Longer input
	 * is cut off; shorter input leaves the rest unchanged, so a 4-byte name fills indexes 0-3 and
	 * indexes 4-9 keep their old values. Null input throws NullPointerException.
	 */
	public int setCertName(byte[] certName) {
		int i = 0;
		// Prints the input length to standard error on every call.
		System.err.println("CertName.length: "+certName.length+"\n");
		for (i=0; i<10 && i<certName.length; i++) {
			this.certName[i] = certName[i];
		}
		return 0;
	}
	
	public int setCertificate(byte[] certificate) {
		int i = 0;
		for(i=0; i<32 && i<certificate.length; i++) {
			this.certificate[i] = certificate[i];
		}
		return 0;
	}
	
	public int setSignature(byte[] signature) {
		int i = 0;
		for (i=0; i<32 && i < signature.length; i++) {
			this.signature[i] = signature[i];
		}
		return 0;
	}
	
	public int setCertType(byte certType) {
		this.certType = certType;
		return 0;
	}
	
	public int setCertFlag(byte certFlag) {
		this.certFlag = certFlag;
		return 0;
	}
	
	public int setCertVersion(byte[] certVersion) {
		int i = 0;
		for(i=0; i<4 && i<certVersion.length; i++) {
			this.certVersion[i] = certVersion[i];
		}
		return 0;
	}
}
