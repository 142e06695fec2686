/*
 * A message type with no fields of its own, whose copy() creates a new instance by handing the
 * source to the parent's copy constructor.
 */
package com.sdk.common.messages.terminal;

public class EmptyMessage extends TerminalMessage {

    public EmptyMessage() {
        super();
    }

    public EmptyMessage(EmptyMessage msg) {
        super(msg);
    }

    @Override
    public TerminalMessage copy() {
        return new EmptyMessage(this);
    }
}
