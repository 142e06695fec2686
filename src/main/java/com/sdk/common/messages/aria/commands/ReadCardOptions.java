/*
 * An Option list built with exactly one entry, a CertExpireOption.
 */
package com.sdk.common.messages.aria.commands;

import com.sdk.common.entities.Option;

import java.util.ArrayList;

class ReadCardOptions extends ArrayList<Option> {

    ReadCardOptions(ReadCardCommand readCardCommand) {
        add(new CertExpireOption(this));
    }
}
