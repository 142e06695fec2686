/*
 * A terminal message type that adds no fields of its own; copy() returns a new instance built by
 * passing this one to the base copy constructor.
 */
package com.sdk.common.messages.terminal;

public class BareTerminalMessage extends TerminalMessage {

    public BareTerminalMessage(BareTerminalMessage prev) {
        super(prev);
    }

    public BareTerminalMessage() { }

    @Override
    public TerminalMessage copy() {
        return new BareTerminalMessage(this);
    }
}
