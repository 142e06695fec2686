/*
 * A TerminalMessage with no fields of its own. Its copy() keeps its type through the copy
 * constructor, and its toString() returns a fixed label.
 */
package com.sdk.common.messages.terminal;

public class GoPreviousContextSwitcher extends TerminalMessage {
    public GoPreviousContextSwitcher() {
    }

    public GoPreviousContextSwitcher(final GoPreviousContextSwitcher d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new GoPreviousContextSwitcher(this);
    }

    @Override
    public String toString() {
        return "GoPreviousContextSwitcher()";
    }
}
