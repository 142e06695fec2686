/*
 * An Option with control id "7" whose single parameter holds the message text.
 */
package com.sdk.common.utils;

import com.sdk.common.entities.Option;

class MessageOption extends Option {
    final String message;
    MessageOption(final String message) {
        super();
        this.message = message;
        setControlId("7");
        setParams(new MessageParams(this));
    }
}
