/*
 * Event holding one AriaCommand; it has the same shape as EcrProcessorCommandEvent but is a
 * separate type, so the two are told apart by class.
 */
package com.sdk.common.processing.events;

import com.sdk.common.messages.aria.common.AriaCommand;

public class ProcessorCommandEvent {

    public ProcessorCommandEvent(AriaCommand command) {
        this.command = command;
    }

    private AriaCommand command;
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ProcessorCommandEvent");
        sb.append("(command=");
        // A null command is written as the text null.
        sb.append(this.getCommand());
        sb.append(")");
        return sb.toString();
    }
    public AriaCommand getCommand() {
        return this.command;
    }
    public void setCommand(final AriaCommand command) {
        this.command = command;
    }
}
