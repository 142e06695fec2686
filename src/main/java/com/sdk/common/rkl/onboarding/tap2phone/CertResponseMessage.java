/*
 * Gson model of the getCadCert reply: a success flag and a body holding the certificate, CAD
 * certificate and root certificate strings under snake_case keys.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CertResponseMessage {
    /**
     * Primitive, so a missing key reads as false; body can still be null even when success is
     * true.
     */
    @SerializedName("success")
    @Expose
    private boolean success;

    @SerializedName("body")
    @Expose
    private CertBody body;


    public boolean isSuccess() {
        return success;
    }


    public CertBody getBody() {
        return body;
    }

    public class CertBody{

        @SerializedName("certificate")
        @Expose
        private String certificate;

        @SerializedName("cad_certificate")
        @Expose private String cadCertificate;

        @SerializedName("root_certificate")
        @Expose private String rootCertificate;

        public String getCertificate() {
            return certificate;
        }

        public String getCadCertificate() {
            return cadCertificate;
        }

        public String getRootCertificate() {
            return rootCertificate;
        }
    }

}
