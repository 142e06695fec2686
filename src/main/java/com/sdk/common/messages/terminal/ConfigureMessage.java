/*
 * A TerminalMessage subtype with no fields of its own, whose copy() returns a new ConfigureMessage
 * built by its copy constructor.
 */
package com.sdk.common.messages.terminal;

public class ConfigureMessage extends TerminalMessage {
    public ConfigureMessage() {
    }

    public ConfigureMessage(final ConfigureMessage d) {
        super(d);
    }

    @Override
    public TerminalMessage copy() {
        return new ConfigureMessage(this);
    }
}
