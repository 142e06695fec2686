/*
 * Holds the parameter list for a TitleOption, which is one entry carrying the option's title under
 * a fixed param id.
 */
package com.sdk.common.logics.common.terminalfragmentlogic;

import com.sdk.common.entities.Option;

import java.util.ArrayList;

/**
 * Helper class
 * Contains parameters for title option
 * @see Option
 */
class TitleParams extends ArrayList<Option.Params> {
    final TitleOption option;

    TitleParams(final TitleOption option) {

        this.option = option;

        // The anonymous Params subclass's initializer reads option.title once, when it is built;
        // the field is final, so the value cannot drift.
        this.add(new Option.Params() {{
            this.setParamId("0");
            this.setValue(option.title);
        }});
    }
}
