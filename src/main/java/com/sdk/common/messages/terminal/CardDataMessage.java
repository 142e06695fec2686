package com.sdk.common.messages.terminal;

/**
 * Answers an idle step when the cashier asks for card data; it starts the RZD local flow.
 * Implements FlowCommandMarker without extending FlowMessage, so it has no details.
 */
public class CardDataMessage extends TerminalMessage implements FlowCommandMarker {
    public CardDataMessage() {
    }

    public CardDataMessage(final CardDataMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new CardDataMessage(this);
    }
}
