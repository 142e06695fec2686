/*
 * Holds a KLK and a SIGNATURE, both final and set only through the copy constructor, plus a salt
 * that can be replaced; copy() goes through that constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KeySignatureCommandDetails extends BaseCommandDetails {
	@Expose
	@SerializedName("KLK")
	private final String klk;
	@Expose
	@SerializedName("SIGNATURE")
	private final String signature;
	private String salt;

	public KeySignatureCommandDetails(KeySignatureCommandDetails commandDetails) {
		super(commandDetails);
		this.klk = commandDetails.klk;
		this.signature = commandDetails.signature;
		this.salt = commandDetails.salt;
	}

	public String getKlk() {
		return klk;
	}
	public String getSignature() {
		return signature;
	}
	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	@Override
	public BaseCommandDetails copy() {
		return new KeySignatureCommandDetails(this);
	}
}
