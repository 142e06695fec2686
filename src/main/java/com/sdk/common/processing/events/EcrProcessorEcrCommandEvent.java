/*
 * Event holding one EcrCommand passed in at construction; the setter replaces it, and toString
 * yields EcrProcessorEcrCommandEvent(ecrCommand=...) using the command's own string form.
 */
package com.sdk.common.processing.events;

import com.sdk.common.messages.aria.commands.EcrCommand;

public class EcrProcessorEcrCommandEvent {

    public EcrProcessorEcrCommandEvent(EcrCommand ecrCommand) {
        this.ecrCommand = ecrCommand;
    }

    private EcrCommand ecrCommand;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EcrProcessorEcrCommandEvent");
        sb.append("(ecrCommand=");
        // A null command is written as the text null instead of throwing.
        sb.append(this.getEcrCommand());
        sb.append(")");
        return sb.toString();
    }
    public EcrCommand getEcrCommand() {
        return this.ecrCommand;
    }
    public void setEcrCommand(final EcrCommand ecrCommand) {
        this.ecrCommand = ecrCommand;
    }
}
