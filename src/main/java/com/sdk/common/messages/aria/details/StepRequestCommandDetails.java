/*
 * Holds a flowId, a stepId and a list of CommandAction.SetVar, none of them with Gson annotations.
 * copy() goes through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

import app.cardterminal.data.CommandAction;

import java.util.List;

public class StepRequestCommandDetails extends BaseCommandDetails {
	private String flowId;
	private String stepId;
	private List<CommandAction.SetVar> steps;

	public StepRequestCommandDetails() { }

	public StepRequestCommandDetails(StepRequestCommandDetails commandDetails) {
		super(commandDetails);
		// The new instance takes the inherited commandId, plus flowId and stepId, from the source.
		this.commandId = commandDetails.commandId;
		this.flowId = commandDetails.flowId;
		this.stepId = commandDetails.stepId;
	}

	@Override
	public BaseCommandDetails copy() {
		return new StepRequestCommandDetails(this);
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
