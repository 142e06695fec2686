/*
 * copy() returns a new TerminalAckMessage that is built from this one through the
 * GoPreviousContextSwitcher copy constructor.
 */
package com.sdk.common.messages.terminal;

public class TerminalAckMessage extends GoPreviousContextSwitcher {

    // constructors

    public TerminalAckMessage() {
        super();
    }

    public TerminalAckMessage(TerminalAckMessage original) {
        super(original);
    }

    // overrides

    @Override
    public TerminalMessage copy() {
        return new TerminalAckMessage(this);
    }

}
