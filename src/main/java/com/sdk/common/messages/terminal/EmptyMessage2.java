package com.sdk.common.messages.terminal;

public class EmptyMessage2 extends TerminalMessage {

    public EmptyMessage2(final EmptyMessage2 d) {
        super(d);
    }

    public EmptyMessage2() {
    }

    @Override
    public TerminalMessage copy() {
        return new EmptyMessage2(this);
    }

    /**
     * Prints as EmptyMessage() without the 2, so log searches by class name will not match.
     */
    @Override
    public String toString() {
        return "EmptyMessage()";
    }
}
