package com.sdk.common.messages.terminal;

/**
 * Has no fields of its own; copy() carries only TerminalMessage state.
 */
public class BareMessageF extends TerminalMessage {
    public BareMessageF() {
    }

    public BareMessageF(final BareMessageF d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMessageF(this);
    }
}
