/*
 * A message type with no fields of its own that always reports success through hasError.
 */
package com.sdk.common.messages.terminal;

public class SuccessMessage extends TerminalMessage {
    public SuccessMessage() { }

    public SuccessMessage(SuccessMessage previous) {
        super(previous);
    }

    @Override
    public TerminalMessage copy() {
        return new SuccessMessage(this);
    }

    /**
     * Returns false whatever the inherited state holds, so a set error code is ignored for this
     * type.
     */
    @Override
    public boolean hasError() {
        return false;
    }
}
