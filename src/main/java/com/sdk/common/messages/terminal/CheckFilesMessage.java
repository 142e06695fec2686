/*
 * Adds no state to TerminalMessage; copy() goes through the copy constructor, so a duplicate stays
 * a CheckFilesMessage.
 */
package com.sdk.common.messages.terminal;

public class CheckFilesMessage extends TerminalMessage {
    public CheckFilesMessage() {
    }

    public CheckFilesMessage(final CheckFilesMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new CheckFilesMessage(this);
    }
}
