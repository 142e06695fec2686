/*
 * A message type that adds nothing to GoOnlineMessageSwitcher; its copy() keeps the runtime type
 * by building through its own copy constructor.
 */
package com.sdk.common.messages.terminal;

public class ExtendedTerminalMessage extends GoOnlineMessageSwitcher {

    public ExtendedTerminalMessage(ExtendedTerminalMessage previous) {
        super(previous);
    }


    public ExtendedTerminalMessage() { }

    @Override
    public TerminalMessage copy() {
        return new ExtendedTerminalMessage(this);
    }

}
