package com.sdk.common.messages.terminal;

public class StopListCheckMessage extends TerminalMessage {

    public StopListCheckMessage(final StopListCheckMessage d) {
        super(d);
    }

    public StopListCheckMessage() {
    }

    @Override
    public TerminalMessage copy() {
        return new StopListCheckMessage(this);
    }

    @Override
    public String toString() {
        return "StopListCheckMessage()";
    }
}
