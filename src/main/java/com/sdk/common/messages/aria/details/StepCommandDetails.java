/*
 * Holds a flowId and a stepId, each with a getter and setter, and copy() goes through the copy
 * constructor. Neither field has Gson annotations, so a Gson that requires @Expose skips both.
 */
package com.sdk.common.messages.aria.details;

public class StepCommandDetails extends BaseCommandDetails {
	private String flowId;
	private String stepId;

	public StepCommandDetails() { }

	public StepCommandDetails(StepCommandDetails commandDetails) {
		super(commandDetails);
		// Takes the inherited commandId from the source in addition to the super call.
		this.commandId = commandDetails.commandId;
		this.flowId = commandDetails.flowId;
		this.stepId = commandDetails.stepId;
	}

	@Override
	public BaseCommandDetails copy() {
		return new StepCommandDetails(this);
	}


	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}
}
