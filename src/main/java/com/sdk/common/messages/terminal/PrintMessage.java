/*
 * A message with no fields of its own. copy() passes the source to the parent constructor, and
 * toString always returns the fixed text PrintMessage().
 */
package com.sdk.common.messages.terminal;

public class PrintMessage extends TerminalMessage {

    public PrintMessage(PrintMessage printMessage) {
        super(printMessage);
    }

    public PrintMessage() {
    }

    @Override
    public TerminalMessage copy() {
        return new PrintMessage(this);
    }

    @Override
    public String toString() {
        return "PrintMessage()";
    }
}
