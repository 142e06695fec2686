/*
 * Wraps a message string as an option with a fixed control id and a single parameter that holds
 * the text.
 */
package com.sdk.common.logics.common.terminalfragmentlogic;

import com.sdk.common.entities.Option;

/**
 * Helper class
 * Message option
 * @see Option
 */
class MessageOption extends Option {
    final String message;
    final TerminalFragmentLogicImpl owner;

    MessageOption(final TerminalFragmentLogicImpl owner, final String message) {

        this.owner = owner;
        this.message = message;

        this.setControlId("2");
        // Runs after the message field is assigned, because MessageParams reads option.message
        // while it is being built.
        this.setParams(new MessageParams(this));
    }
}
