/*
 * A TerminalMessage subtype with no fields of its own; copy() uses the copy constructor so the
 * result keeps the DecryptMessage type.
 */
package com.sdk.common.messages.terminal;

public class DecryptMessage extends TerminalMessage {
    public DecryptMessage() {
    }

    public DecryptMessage(final DecryptMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new DecryptMessage(this);
    }
}
