/*
 * Pairs an ERR_CODE string with an EcrMessage as the JSON body of an ECR result command. An
 * instance is either built from both values directly or copied from another instance; copy() takes
 * the copying path.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.entities.EcrMessage;

public class EcrResultCommandDetails extends BaseCommandDetails {
	@Expose
	@SerializedName("ERR_CODE")
	private String errorCode;
	@Expose
	@SerializedName("ECR")
	private EcrMessage ecr;

	public EcrResultCommandDetails(EcrResultCommandDetails commandDetails) {
		super(commandDetails);
		// A null source leaves errorCode and ecr null instead of reading from it.
		if (commandDetails == null) return;
		this.errorCode = commandDetails.errorCode;
		// The EcrMessage is shared, so the copy and the source point at one object.
		this.ecr = commandDetails.ecr;
	}

	public EcrResultCommandDetails(String errorCode, EcrMessage ecr) {
		super();
		this.errorCode = errorCode;
		this.ecr = ecr;
	}

	@Override
	public BaseCommandDetails copy() { return new EcrResultCommandDetails(this); }

	public String toString() {
		return "EcrResultCommandDetails(errorCode=" + this.getErrorCode() + ", ecr=" + this.getEcr() + ")";
	}

	public String getErrorCode() { return errorCode; }
	public EcrMessage getEcr() { return ecr; }

	public void setErrorCode(final String errorCode) { this.errorCode = errorCode; }
	public void setEcr(final EcrMessage ecr) { this.ecr = ecr; }
}
