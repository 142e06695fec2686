/*
 * Carries a FORM_ID, an OPTIONS list of Option entries and eight strings keyed ECR_AMT, ECR_CUR,
 * ECR_OP, ECR_RNUM, ECR_TRN, ECR_PARAM, ECR_RRN and ECR_HOSTID. Every value has a getter and a
 * setter. copy() is declared to return IdleCommandDetails itself, so callers get the concrete type
 * without a cast. toString lists every value.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.entities.Option;

import java.util.List;

public class IdleCommandDetails extends BaseCommandDetails {
	@Expose
	@SerializedName("FORM_ID")
	private String formId;
	@Expose
	@SerializedName("OPTIONS")
	private List<Option> options;
	/**
	 * The Java names drop the ECR_ prefix of the JSON keys. For example, amt maps to ECR_AMT, curr
	 * to ECR_CUR and rNum to ECR_RNUM.
	 */
	@Expose
	@SerializedName("ECR_AMT")
	private String amt;
	@Expose
	@SerializedName("ECR_CUR")
	private String curr;
	@Expose
	@SerializedName("ECR_OP")
	private String op;
	@Expose
	@SerializedName("ECR_RNUM")
	private String rNum;
	@Expose
	@SerializedName("ECR_TRN")
	private String trn;
	@Expose
	@SerializedName("ECR_PARAM")
	private String param;
	@Expose
	@SerializedName("ECR_RRN")
	private String rrn;
	@Expose
	@SerializedName("ECR_HOSTID")
	private String hostId;

	public IdleCommandDetails(IdleCommandDetails commandDetails) {
		super(commandDetails);
		this.formId = commandDetails.formId;
		// The options list is shared by reference, so adding or removing an Option through the
		// copy also changes the source's list.
		this.options = commandDetails.options;
		this.amt = commandDetails.amt;
		this.curr = commandDetails.curr;
		this.op = commandDetails.op;
		this.rNum = commandDetails.rNum;
		this.trn = commandDetails.trn;
		this.param = commandDetails.param;
		this.rrn = commandDetails.rrn;
		this.hostId = commandDetails.hostId;
	}

	@Override
	public IdleCommandDetails copy() {
		return new IdleCommandDetails(this);
	}

	public String toString() {
		// Two labels differ from the field names: options prints as commandOptionList and curr as
		// cur.
		return "IdleCommandDetails(formId=" + this.getFormId() + ", commandOptionList=" + this.getOptions() + ", amt=" + this.getAmt() + ", cur=" + this.getCurr() + ", op=" + this.getOp() + ", rNum=" + this.getRNum() + ", trn=" + this.getTrn() + ", param=" + this.getParam() + ", rrn=" + this.getRrn() + ", hostId=" + this.getHostId() + ")";
	}

	public String getFormId() { return formId; }
	public List<Option> getOptions() { return options; }
	public String getAmt() { return amt; }
	public String getCurr() { return curr; }
	public String getOp() { return op; }
	public String getRNum() { return rNum; }
	public String getTrn() { return trn; }
	public String getParam() { return param; }
	public String getRrn() { return rrn; }
	public String getHostId() { return hostId; }

	public void setFormId(final String formId) { this.formId = formId; }
	/**
	 * Stores the caller's list itself, so changes the caller later makes to that list show in this
	 * instance.
	 */
	public void setOptions(final List<Option> commandOptionList) { this.options = commandOptionList; }
	public void setAmt(final String amt) { this.amt = amt; }
	public void setCurr(final String cur) { this.curr = cur; }
	public void setOp(final String op) { this.op = op; }
	public void setRNum(final String rNum) { this.rNum = rNum; }
	public void setTrn(final String trn) { this.trn = trn; }
	public void setParam(final String param) { this.param = param; }
	public void setRrn(final String rrn) { this.rrn = rrn; }
	public void setHostId(final String hostId) { this.hostId = hostId; }
}
