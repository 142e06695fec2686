/*
 * A terminal message type with no fields of its own; copy() builds a new instance through the base
 * copy constructor.
 */
package com.sdk.common.messages.terminal;

public class SimpleTerminalMessage extends TerminalMessage {
    public SimpleTerminalMessage(SimpleTerminalMessage previous) {
        super(previous);
    }

    public SimpleTerminalMessage() { }

    @Override
    public TerminalMessage copy() {
        return new SimpleTerminalMessage(this);
    }
}
