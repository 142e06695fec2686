package com.sdk.common.messages.terminal;

/**
 * Has no fields of its own; copy() carries only TerminalMessage state.
 */
public class BareMessageB extends TerminalMessage {
    public BareMessageB() {
    }

    public BareMessageB(final BareMessageB d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMessageB(this);
    }
}
