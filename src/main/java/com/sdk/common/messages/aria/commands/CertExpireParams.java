/*
 * A one-entry parameter list whose CERT_EXPIRE value is the translated MSG_INACTIVE_NFC text,
 * looked up at construction.
 */
package com.sdk.common.messages.aria.commands;

import com.sdk.common.Translator;
import com.sdk.common.entities.Option;

import java.util.ArrayList;

class CertExpireParams extends ArrayList<Option.Params> {

    CertExpireParams(CertExpireOption expireOption) {
        add(new Option.Params() {{
            setParamId("CERT_EXPIRE");
            setValue(Translator.getInstance().get("MSG_INACTIVE_NFC"));
        }});
    }
}
