/*
 * A FlowMessage subtype tagged with FlowCommandMarker; copy() keeps the type, and toString()
 * prints a fixed text that leaves out the inherited details.
 */
package com.sdk.common.messages.terminal;

public class ExecFlowMessage extends FlowMessage implements FlowCommandMarker {

    public ExecFlowMessage() {
    }

    public ExecFlowMessage(final ExecFlowMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new ExecFlowMessage(this);
    }

    @Override
    public String toString() {
        return "ExecFlowMessage()";
    }
}
