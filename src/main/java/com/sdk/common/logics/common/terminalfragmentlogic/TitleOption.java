/*
 * Wraps a title string as an option with a fixed control id and a single parameter that holds the
 * text.
 */
package com.sdk.common.logics.common.terminalfragmentlogic;

import com.sdk.common.entities.Option;

/**
 * Helper class
 * Title option
 * @see Option
 */
class TitleOption extends Option {
    final String title;
    final TerminalFragmentLogicImpl owner;

    TitleOption(final TerminalFragmentLogicImpl owner, final String title) {

        this.owner = owner;
        this.title = title;

        this.setControlId("1");
        // Runs after the title field is assigned, because TitleParams reads option.title while it
        // is being built.
        this.setParams(new TitleParams(this));
    }
}
