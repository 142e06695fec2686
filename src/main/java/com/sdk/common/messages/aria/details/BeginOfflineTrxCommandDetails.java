/*
 * Carries the five string values of a begin-offline-transaction command. Gson reads and writes
 * each value under the upper-case key given by its @SerializedName. copy() duplicates an instance
 * through the copy constructor, and toString prints every field by name.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeginOfflineTrxCommandDetails extends BaseCommandDetails {
	@Expose
	@SerializedName("AMT")
	private String amt;
	@Expose
	@SerializedName("CURR")
	private String curr;
	@Expose
	@SerializedName("EMV_TRX_TYPE")
	private String evmTrxType;
	@Expose
	@SerializedName("OP_TYPE")
	private String opType;
	@Expose
	@SerializedName("DK")
	private String dk;

	/**
	 * Hands the source to the BaseCommandDetails copy constructor, then copies each field. All
	 * five are Strings, so later setter calls on the source reassign only the source's fields and
	 * leave the copy as it was.
	 */
	public BeginOfflineTrxCommandDetails(BeginOfflineTrxCommandDetails commandDetails) {
		super(commandDetails);
		this.amt = commandDetails.amt;
		this.curr = commandDetails.curr;
		this.evmTrxType = commandDetails.evmTrxType;
		this.opType = commandDetails.opType;
		this.dk = commandDetails.dk;
	}

	@Override
	public BaseCommandDetails copy() { return new BeginOfflineTrxCommandDetails(this); }

	public String getAmt() { return amt; }
	public String getCurr() { return curr; }
	public String getEvmTrxType() { return evmTrxType; }
	public String getOpType() { return opType; }
	public String getDk() { return dk; }

	public void setAmt(final String amt) { this.amt = amt; }
	public void setCurr(final String curr) { this.curr = curr; }
	public void setEvmTrxType(final String evmTrxType) { this.evmTrxType = evmTrxType; }
	public void setOpType(final String opType) { this.opType = opType; }
	public void setDk(final String dk) { this.dk = dk; }

	public String toString() {
		return "BeginOfflineTrxCommandDetails(amt=" + this.getAmt() + ", curr=" + this.getCurr() + ", evmTrxType=" + this.getEvmTrxType() + ", opType=" + this.getOpType() + ", dk=" + this.getDk() + ")";
	}
}
