/*
 * An Option bound to the cert_expire_msg control, carrying the certificate-expiry parameter list.
 */
package com.sdk.common.messages.aria.commands;

import com.sdk.common.entities.Option;

class CertExpireOption extends Option {

    CertExpireOption(ReadCardOptions readCardOptions) {
        setControlId("cert_expire_msg");
        setParams(new CertExpireParams(this));
    }
}
