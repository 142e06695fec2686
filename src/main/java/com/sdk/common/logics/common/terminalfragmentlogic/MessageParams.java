/*
 * Holds the parameter list for a MessageOption, which is one entry carrying the option's message
 * under a fixed param id.
 */
package com.sdk.common.logics.common.terminalfragmentlogic;

import com.sdk.common.entities.Option;

import java.util.ArrayList;

/**
 * Helper class
 * Contains parameters for message option
 * @see Option
 */
class MessageParams extends ArrayList<Option.Params> {
    final MessageOption option;

    MessageParams(final MessageOption option) {

        this.option = option;

        // The anonymous Params subclass's initializer reads option.message once, when it is built;
        // the field is final, so the value cannot drift.
        this.add(new Option.Params() {{
            this.setParamId("1");
            this.setValue(option.message);
        }});
    }
}
