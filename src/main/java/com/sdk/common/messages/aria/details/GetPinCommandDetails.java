/*
 * Holds the values of a get-PIN command under the JSON keys SPIN, AMT, CURR, LANG_CODE, MESSAGE,
 * DK and ENCRYPTED_PAN. Every field is final, with a getter and no setter. An instance can
 * therefore only be made by copying another, which copy() does through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetPinCommandDetails extends BaseCommandDetails {
	@Expose
	@SerializedName("SPIN")
	private final String spin;
	@Expose
	@SerializedName("AMT")
	private final String amt;
	@Expose
	@SerializedName("CURR")
	private final String curr;
	@Expose
	@SerializedName("LANG_CODE")
	private final String langCode;
	@Expose
	@SerializedName("MESSAGE")
	private final String message;
	@Expose
	@SerializedName("DK")
	private final String dk;
	@Expose
	@SerializedName("ENCRYPTED_PAN")
	private final String encryptedPan;

	/**
	 * All fields are Strings copied by reference; since they are final, neither instance can
	 * change afterwards.
	 */
	public GetPinCommandDetails(GetPinCommandDetails commandDetails) {
		super(commandDetails);
		this.spin = commandDetails.spin;
		this.amt = commandDetails.amt;
		this.curr = commandDetails.curr;
		this.langCode = commandDetails.langCode;
		this.message = commandDetails.message;
		this.dk = commandDetails.dk;
		this.encryptedPan = commandDetails.encryptedPan;
	}

	@Override
	public BaseCommandDetails copy() {
		return new GetPinCommandDetails(this);
	}

	public String getSpin() { return spin; }
	public String getAmt() { return amt; }
	public String getCurr() { return curr; }
	public String getLangCode() { return langCode; }
	public String getMessage() { return message; }
	public String getDk() { return dk; }
	public String getEncryptedPan() { return encryptedPan; }
}
