package com.sdk.common.messages.terminal;

/**
 * Has no fields of its own; copy() carries only TerminalMessage state.
 */
public class BareMessageA extends TerminalMessage {
    public BareMessageA() {
    }

    public BareMessageA(final BareMessageA d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMessageA(this);
    }
}
