/*
 * An option for the "cert_expire_msg" control that keeps its owning list; optionList is set before
 * the parameter list is built, because that constructor reads it.
 */
package com.sdk.common.logics.sdk;

import com.sdk.common.entities.Option;

class CertExpireOption extends Option {
    CertExpireOption(final CertExpireOptionList optionList) {
        super();
        this.optionList = optionList;
        setControlId("cert_expire_msg");
        setParams(new CertExpireParamList(this));
    }

    final CertExpireOptionList optionList;
}
