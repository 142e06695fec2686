package com.sdk.common.messages.terminal;

/**
 * Answers an idle step when the cashier asks for a bank card read; it starts the PRIVAT local
 * flow. Implements FlowCommandMarker without extending FlowMessage, so it has no details.
 */
public class ReadCardBankMessage extends TerminalMessage implements FlowCommandMarker {
    public ReadCardBankMessage() {
    }

    public ReadCardBankMessage(final ReadCardBankMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new ReadCardBankMessage(this);
    }
}
