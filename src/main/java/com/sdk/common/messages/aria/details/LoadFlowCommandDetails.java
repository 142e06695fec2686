/*
 * A LoadFlow subtype of BaseFlowCommandDetails with no fields of its own. createEmpty returns a
 * new instance built from this one through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

public class LoadFlowCommandDetails extends BaseFlowCommandDetails {

	public LoadFlowCommandDetails(LoadFlowCommandDetails execFlowCommandDetails) {
		super(execFlowCommandDetails);
	}

	public LoadFlowCommandDetails() { }

	@Override
	public LoadFlowCommandDetails createEmpty() {
		return new LoadFlowCommandDetails(this);
	}

	public String toString() {
		return "LoadFlowCommandDetails()";
	}
}
