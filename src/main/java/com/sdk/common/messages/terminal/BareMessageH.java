package com.sdk.common.messages.terminal;

/**
 * Has no fields of its own; copy() carries only TerminalMessage state.
 */
public class BareMessageH extends TerminalMessage {
    public BareMessageH() {
    }

    public BareMessageH(final BareMessageH d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMessageH(this);
    }

}
