/*
 * A message type with no fields of its own whose name ties it to setting a locale; copying it
 * carries over only base state.
 */
package com.sdk.common.messages.terminal;

public class SetLocaleMessage extends TerminalMessage {

    public SetLocaleMessage(SetLocaleMessage previous) {
        super(previous);
    }

    public SetLocaleMessage() { }

    @Override
    public TerminalMessage copy() {
        return new SetLocaleMessage(this);
    }

    /**
     * Always returns the same fixed text, whatever the base fields hold.
     */
    @Override
    public String toString() {
        return "SetLocaleMessage()";
    }
}
