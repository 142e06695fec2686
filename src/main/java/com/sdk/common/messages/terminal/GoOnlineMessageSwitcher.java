/*
 * The concrete base of GoOnlineMessage and FinishMessage, with no fields of its own. Its copy()
 * returns a switcher, so subclasses override copy() to keep their own type.
 */
package com.sdk.common.messages.terminal;

public class GoOnlineMessageSwitcher extends TerminalMessage {
    public GoOnlineMessageSwitcher() {
    }

    public GoOnlineMessageSwitcher(final GoOnlineMessageSwitcher d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new GoOnlineMessageSwitcher(this);
    }

    @Override
    public String toString() {
        return "GoOnlineMessageSwitcher()";
    }
}
