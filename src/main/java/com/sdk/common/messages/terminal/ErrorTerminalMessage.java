/*
 * Adds no fields to TerminalMessage; copy() builds the duplicate through the copy constructor so
 * it stays an ErrorTerminalMessage.
 */
package com.sdk.common.messages.terminal;

public class ErrorTerminalMessage extends TerminalMessage {
    public ErrorTerminalMessage() {
    }

    public ErrorTerminalMessage(final ErrorTerminalMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new ErrorTerminalMessage(this);
    }
}
