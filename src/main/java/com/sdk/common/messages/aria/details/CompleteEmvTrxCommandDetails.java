/*
 * Carries the values of a complete-EMV-transaction command, keyed in JSON as CID2, RC, IAD,
 * AUTH_CODE, SCR and DK through @SerializedName. copy() rebuilds an instance through the copy
 * constructor, and toString prints each value with labels close to those JSON keys.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompleteEmvTrxCommandDetails extends BaseCommandDetails {
	/**
	 * cid2, rc, iad, authCode and scr are public, so code can read or assign them directly as well
	 * as through the accessors. dk is private and reachable only through getDk and setDk.
	 */
	@Expose
	@SerializedName("CID2")
	public String cid2;
	@Expose
	@SerializedName("RC")
	public String rc;
	@Expose
	@SerializedName("IAD")
	public String iad;
	@Expose
	@SerializedName("AUTH_CODE")
	public String authCode;
	@Expose
	@SerializedName("SCR")
	public String scr;
	@Expose
	@SerializedName("DK")
	private String dk;

	/**
	 * Every field is a String, so the copy shares the values, but a later assignment to either
	 * instance stays local to it.
	 */
	public CompleteEmvTrxCommandDetails(CompleteEmvTrxCommandDetails commandDetails) {
		super(commandDetails);
		this.cid2 = commandDetails.cid2;
		this.rc = commandDetails.rc;
		this.iad = commandDetails.iad;
		this.authCode = commandDetails.authCode;
		this.scr = commandDetails.scr;
		this.dk = commandDetails.dk;
	}

	@Override
	public BaseCommandDetails copy() {
		return new CompleteEmvTrxCommandDetails(this);
	}

	public String getCid2() { return cid2; }
	public String getRc() { return rc; }
	public String getIad() { return iad; }
	public String getAuthCode() { return authCode; }
	public String getScr() { return scr; }
	public String getDk() { return dk; }

	public void setCid2(final String CID2) { this.cid2 = CID2; }
	public void setRc(final String RC) { this.rc = RC; }
	public void setIad(final String IAD) { this.iad = IAD; }
	public void setAuthCode(final String authCode) { this.authCode = authCode; }
	public void setScr(final String SCR) { this.scr = SCR; }
	public void setDk(final String dk) { this.dk = dk; }

	public String toString() {
		return "CompleteEmvTrxCommandDetails(CID2=" + this.getCid2() + ", RC=" + this.getRc() + ", IAD=" + this.getIad() + ", authCode=" + this.getAuthCode() + ", SCR=" + this.getScr() + ", dk=" + this.getDk() + ")";
	}
}
