/*
 * Terminal message with no fields of its own. copy() duplicates only the four base fields, through
 * the copy constructor.
 */
package com.sdk.common.messages.terminal;

public class SimpleTerminalMessage2 extends TerminalMessage {

    // constructors

    public SimpleTerminalMessage2() {
        super();
    }

    public SimpleTerminalMessage2(SimpleTerminalMessage2 original) {
        super(original);
    }

    // overrides

    @Override
    public TerminalMessage copy() {
        return new SimpleTerminalMessage2(this);
    }

}
