/*
 * Terminal message with no fields of its own. copy() duplicates only the four base fields, through
 * the copy constructor.
 */
package com.sdk.common.messages.terminal;

public class StatusTerminalMessage extends TerminalMessage {

    // constructors

    public StatusTerminalMessage() {
        super();
    }

    public StatusTerminalMessage(StatusTerminalMessage original) {
        super(original);
    }

    // overrides

    @Override
    public TerminalMessage copy() {
        return new StatusTerminalMessage(this);
    }

}
