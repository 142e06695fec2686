/*
 * Parameter list for MessageOption with a single parameter, id "1". Its value is the option's
 * message, read during construction, so MessageOption must set message before creating this list.
 */
package com.sdk.common.utils;

import com.sdk.common.entities.Option;

import java.util.ArrayList;

class MessageParams extends ArrayList<Option.Params> {
    final MessageOption option;
    MessageParams(final MessageOption option) {
        super();
        this.option = option;

        add(new Option.Params() {{
            setParamId("1");
            setValue(MessageParams.this.option.message);
        }});
    }
}
