/*
 * A TerminalMessage subtype with no fields of its own; copy() uses the copy constructor so the
 * result keeps the EncryptMessage type.
 */
package com.sdk.common.messages.terminal;

public class EncryptMessage extends TerminalMessage {
    public EncryptMessage() {
    }

    public EncryptMessage(final EncryptMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new EncryptMessage(this);
    }
}
