package com.sdk.common.messages.terminal;

/**
 * Has no fields of its own; copy() carries only TerminalMessage state.
 */
public class BareMessageE extends TerminalMessage {
    public BareMessageE() {
    }

    public BareMessageE(final BareMessageE d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMessageE(this);
    }
}
