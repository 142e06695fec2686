/*
 * A switcher subtype with no fields; it inherits toString(), so it prints as
 * GoOnlineMessageSwitcher().
 */
package com.sdk.common.messages.terminal;

public class GoOnlineMessage extends GoOnlineMessageSwitcher {

    public GoOnlineMessage() {
    }

    public GoOnlineMessage(final GoOnlineMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new GoOnlineMessage(this);
    }
}
