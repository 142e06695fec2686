/*
 * Carries the end-of-transaction values under the JSON keys SILENT, ERR_CODE, ERR_MESSAGE,
 * ERR_STR_CODE, ECR and AMT_OTHER. An instance either starts empty from the no-argument
 * constructor and is filled by setters, or is duplicated by copy() through the copy constructor.
 * toString lists every value.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.entities.EcrMessage;

public class EndTrxCommandDetails extends BaseCommandDetails {
	@Expose
	@SerializedName("SILENT")
	private String silent;
	@Expose
	@SerializedName("ERR_CODE")
	private String errCode;
	@Expose
	@SerializedName("ERR_MESSAGE")
	private String errMessage;
	@Expose
	@SerializedName("ERR_STR_CODE")
	private String errStrCode;
	@Expose
	@SerializedName("ECR")
	private EcrMessage ecr;
	@Expose
	@SerializedName("AMT_OTHER")
	private String amountOther;

	public EndTrxCommandDetails(EndTrxCommandDetails commandDetails) {
		super(commandDetails);
		this.errCode = commandDetails.errCode;
		this.errMessage = commandDetails.errMessage;
		this.errStrCode = commandDetails.errStrCode;
		this.silent = commandDetails.silent;
		// Unlike the String fields, the EcrMessage goes through its own copy constructor. The copy
		// therefore holds an EcrMessage object separate from the source's, so replacing or editing
		// one does not touch the other.
		this.ecr = new EcrMessage(commandDetails.ecr);
		this.amountOther= commandDetails.amountOther;
	}

	/**
	 * Leaves every field null until the setters fill them in.
	 */
	public EndTrxCommandDetails() {
	}

	@Override
	public BaseCommandDetails copy() {
		return new EndTrxCommandDetails(this);
	}

	public String getSilent() { return silent; }
	public String getErrCode() { return errCode; }
	public String getErrMessage() { return errMessage; }
	public String getErrStrCode() { return errStrCode; }
	public EcrMessage getEcr() { return ecr; }
	public String getAmountOther() { return amountOther; }

	public void setSilent(final String silent) { this.silent = silent; }
	public void setErrCode(final String errCode) { this.errCode = errCode; }
	public void setErrMessage(final String errMessage) { this.errMessage = errMessage; }
	public void setErrStrCode(final String errStrCode) { this.errStrCode = errStrCode; }
	/**
	 * Stores the given reference as it is, without the duplication step the copy constructor
	 * applies.
	 */
	public void setEcr(final EcrMessage ecr) { this.ecr = ecr; }
	public void setAmountOther(final String amountOther) { this.amountOther = amountOther; }

	public String toString() {
		return "EndTrxCommandDetails(silent=" + this.getSilent() + ", errCode=" + this.getErrCode() + ", errMessage=" + this.getErrMessage() + ", errStrCode=" + this.getErrStrCode() + ", ecr=" + this.getEcr() + ", amountOther=" + this.getAmountOther() + ")";
	}
}
