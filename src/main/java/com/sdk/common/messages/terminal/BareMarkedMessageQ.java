package com.sdk.common.messages.terminal;

/**
 * Implements FlowCommandMarker without extending FlowMessage, so it has no details.
 */
public class BareMarkedMessageQ extends TerminalMessage implements FlowCommandMarker {
    public BareMarkedMessageQ() {
    }

    public BareMarkedMessageQ(final BareMarkedMessageQ d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMarkedMessageQ(this);
    }
}
