/*
 * A TerminalMessage subtype with no fields of its own; copy() goes through the copy constructor so
 * duplicates remain EcrResultMessage instances.
 */
package com.sdk.common.messages.terminal;

public class EcrResultMessage extends TerminalMessage {
    public EcrResultMessage() {
    }

    public EcrResultMessage(final EcrResultMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new EcrResultMessage(this);
    }

}
