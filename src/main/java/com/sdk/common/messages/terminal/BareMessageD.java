package com.sdk.common.messages.terminal;

/**
 * Has no fields of its own; copy() carries only TerminalMessage state.
 */
public class BareMessageD extends TerminalMessage {
    public BareMessageD() {
    }

    public BareMessageD(final BareMessageD d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new BareMessageD(this);
    }
}
