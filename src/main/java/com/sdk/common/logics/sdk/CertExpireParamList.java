/*
 * Holds a single CERT_EXPIRE parameter whose value is the owning list's message, copied once when
 * the list is constructed.
 */
package com.sdk.common.logics.sdk;

import com.sdk.common.entities.Option;

class CertExpireParamList extends java.util.ArrayList<Option.Params> {
    CertExpireParamList(final CertExpireOption option) {
        super();
        this.option = option;
        add(new Option.Params() {{
            setParamId("CERT_EXPIRE");
            setValue(option.optionList.message);
        }});
    }

    final CertExpireOption option;
}
