/*
 * Carries one final certificate string on top of the base fields, and copy() duplicates both
 * through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CertificateCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("CERTIFICATE")
    private final String certificate;

    /**
     * A null source throws here when other.certificate is read.
     */
    public CertificateCommandDetails(CertificateCommandDetails other) {
        super(other);
        this.certificate = other.certificate;
    }

    public String getCertificate() {
        return certificate;
    }

    @Override
    public BaseCommandDetails copy() {
        return new CertificateCommandDetails(this);
    }
}
