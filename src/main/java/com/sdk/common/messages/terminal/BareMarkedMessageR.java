package com.sdk.common.messages.terminal;

/**
 * Implements FlowCommandMarker without extending FlowMessage, so it has no details.
 */
public class BareMarkedMessageR extends TerminalMessage implements FlowCommandMarker {
    public BareMarkedMessageR() {
    }

    public BareMarkedMessageR(final BareMarkedMessageR d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMarkedMessageR(this);
    }
}
