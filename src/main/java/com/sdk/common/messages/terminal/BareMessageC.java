package com.sdk.common.messages.terminal;

/**
 * Has no fields of its own; copy() carries only TerminalMessage state.
 */
public class BareMessageC extends TerminalMessage {
    public BareMessageC() {
    }

    public BareMessageC(final BareMessageC d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMessageC(this);
    }
}
