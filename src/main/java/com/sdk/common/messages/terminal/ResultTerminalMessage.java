/*
 * Terminal message with no fields of its own. copy() duplicates only the four base fields, through
 * the copy constructor.
 */
package com.sdk.common.messages.terminal;

public class ResultTerminalMessage extends TerminalMessage {

    // constructors

    public ResultTerminalMessage() {
        super();
    }

    public ResultTerminalMessage(ResultTerminalMessage original) {
        super(original);
    }

    // overrides

    @Override
    public TerminalMessage copy() {
        return new ResultTerminalMessage(this);
    }

}
