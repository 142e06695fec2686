/*
 * An ExecFlow subtype of BaseFlowCommandDetails with no fields of its own. createEmpty returns a
 * new instance built from this one through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

public class ExecFlowCommandDetails extends BaseFlowCommandDetails {

	public ExecFlowCommandDetails(ExecFlowCommandDetails execFlowCommandDetails) {
		super(execFlowCommandDetails);
	}

	public ExecFlowCommandDetails() { }

	@Override
	public ExecFlowCommandDetails createEmpty() {
		return new ExecFlowCommandDetails(this);
	}

	public String toString() {
		return "ExecFlowCommandDetails()";
	}
}
