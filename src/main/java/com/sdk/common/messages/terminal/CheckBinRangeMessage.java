/*
 * Adds no state to TerminalMessage; copy() goes through the copy constructor so the duplicate
 * stays a CheckBinRangeMessage.
 */
package com.sdk.common.messages.terminal;

public class CheckBinRangeMessage extends TerminalMessage {
    public CheckBinRangeMessage() {
    }

    public CheckBinRangeMessage(final CheckBinRangeMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new CheckBinRangeMessage(this);
    }
}
