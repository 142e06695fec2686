/*
 * Holds the MMAC, MPIN, SMAC, SPIN and DK strings of a load-keys command. All five are final, with
 * getters and no setters. An instance therefore comes only from copying another through the copy
 * constructor, which copy() uses.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoadKeysCommandDetails extends BaseCommandDetails {
	@Expose
	@SerializedName("MMAC")
	private final String mmac;
	@Expose
	@SerializedName("MPIN")
	private final String mpin;
	@Expose
	@SerializedName("SMAC")
	private final String smac;
	@Expose
	@SerializedName("SPIN")
	private final String spin;
	@Expose
	@SerializedName("DK")
	private final String dk;

	public LoadKeysCommandDetails(LoadKeysCommandDetails commandDetails) {
		super(commandDetails);
		this.mmac = commandDetails.mmac;
		this.mpin = commandDetails.mpin;
		this.smac = commandDetails.smac;
		this.spin = commandDetails.spin;
		this.dk = commandDetails.dk;
	}

	@Override
	public BaseCommandDetails copy() {
		return new LoadKeysCommandDetails(this);
	}

	public String toString() {
		// Prints all five values as stored, labelled with their JSON key names.
		return "LoadKeysCommandDetails(MMAC=" + this.getMmac() + ", MPIN=" + this.getMpin() + ", SMAC=" + this.getSmac() + ", SPIN=" + this.getSpin() + ", DK=" + this.getDk() + ")";
	}

	public String getMmac() { return mmac; }
	public String getMpin() { return mpin; }
	public String getSmac() { return smac; }
	public String getSpin() { return spin; }
	public String getDk() { return dk; }
}
