/*
 * A FlowMessage subtype that adds a flow id and a hash under the FLOW_ID and FLOW_HASH Gson keys;
 * the copy constructor copies both, plus the inherited details reference.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoadFlowMessage extends FlowMessage {

    @Expose
    @SerializedName("FLOW_ID")
    private String flowId;

    @Expose
    @SerializedName("FLOW_HASH")
    private String flowHash;

    public LoadFlowMessage() {
    }

    public LoadFlowMessage(final LoadFlowMessage d) {
        super(d);

        // d must be non-null: FlowMessage's constructor has already read d.details, and these
        // lines read d's fields without a check.
        this.flowId = d.flowId;
        this.flowHash = d.flowHash;
    }

    @Override
    public TerminalMessage copy() {
        return new LoadFlowMessage(this);
    }

    public String getFlowId() {
        return this.flowId;
    }

    public String getFlowHash() {
        return this.flowHash;
    }

    public void setFlowId(final String flowId) {
        this.flowId = flowId;
    }

    public void setFlowHash(final String flowHash) {
        this.flowHash = flowHash;
    }

    @Override
    public String toString() {
        // Leaves out the inherited details, so two messages that differ only in details print the
        // same.
        return "LoadFlowMessage(flowId=" + this.getFlowId() + ", flowHash=" + this.getFlowHash() + ")";
    }
}
