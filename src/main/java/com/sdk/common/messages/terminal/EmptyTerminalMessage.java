/*
 * A terminal message type with no fields of its own; copy() passes this instance to the base copy
 * constructor, so only base state is carried over.
 */
package com.sdk.common.messages.terminal;

public class EmptyTerminalMessage extends TerminalMessage {

    public EmptyTerminalMessage(EmptyTerminalMessage previous) {
        super(previous);
    }

    public EmptyTerminalMessage() { }

    @Override
    public TerminalMessage copy() {
        return new EmptyTerminalMessage(this);
    }
}
