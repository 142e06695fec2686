/*
 * Event wrapping one TerminalMessage, held by reference as given and replaceable through the
 * setter; toString embeds the message's own string form.
 */
package com.sdk.common.processing.events;

import com.sdk.common.messages.terminal.TerminalMessage;

public class ContextSwitcherMessagesEvent {

    public ContextSwitcherMessagesEvent(TerminalMessage message) {
        this.message = message;
    }

    private TerminalMessage message;
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ContextSwitcherMessagesEvent");
        sb.append("(message=");
        // Uses the message's toString, and a null message prints as null.
        sb.append(this.getMessage());
        sb.append(")");
        return sb.toString();
    }
    public TerminalMessage getMessage() {
        return this.message;
    }
    public void setMessage(final TerminalMessage message) {
        this.message = message;
    }
}
