/*
 * A one-element option list carrying the activity and the message; message is assigned before the
 * option is added, because building the option's parameters reads it.
 */
package com.sdk.common.logics.sdk;

import com.sdk.common.entities.Option;

class CertExpireOptionList extends java.util.ArrayList<Option> {
    final AriaPaymentActivity activity;
    final String message;

    CertExpireOptionList(final AriaPaymentActivity activity, final String message) {
        super();
        this.activity = activity;
        this.message = message;
        add(new CertExpireOption(this));
    }
}
