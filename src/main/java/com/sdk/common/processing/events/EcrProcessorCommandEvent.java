/*
 * Event holding one AriaCommand passed in at construction; the setter swaps the held command in
 * place, and toString yields EcrProcessorCommandEvent(command=...) using the command's own string
 * form.
 */
package com.sdk.common.processing.events;

import com.sdk.common.messages.aria.common.AriaCommand;

public class EcrProcessorCommandEvent {

    public EcrProcessorCommandEvent(AriaCommand command) {
        this.command = command;
    }

    private AriaCommand command;
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EcrProcessorCommandEvent");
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
