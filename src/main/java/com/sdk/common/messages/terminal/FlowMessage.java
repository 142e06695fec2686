/*
 * An abstract base for flow messages that holds one BaseFlowCommandDetails reference. The field
 * carries no Gson annotations, and copies share the same details object rather than duplicating
 * it.
 */
package com.sdk.common.messages.terminal;

import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;

public abstract class FlowMessage extends TerminalMessage {
    private BaseFlowCommandDetails details;

    public FlowMessage(final FlowMessage d) {
        super(d);
        // d must be non-null, because d.details is read without a check.
        this.details = d.details;
    }

    public FlowMessage() {
    }

    public BaseFlowCommandDetails getDetails() {
        return this.details;
    }

    public void setDetails(final BaseFlowCommandDetails details) {
        this.details = details;
    }

    @Override
    public String toString() {
        return "FlowMessage(details=" + this.getDetails() + ")";
    }
}
