/*
 * Gson model of the certificate reply: a success flag and a body with three certificate strings.
 * They are read under the JSON names success, body, certificate, cad_certificate and
 * root_certificate, and only @Expose fields are read by the Gson that CertificateService builds.
 */
package com.sdk.common.services.aria;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CadCertResponse {

    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("body")
    private CadCertBody body;

    public boolean getSuccess() {
        return success;
    }

    public CadCertBody getBody() {
        return body;
    }

    /**
     * Any field stays null when the reply lacks its key.
     */
    public class CadCertBody {

        @Expose
        @SerializedName("certificate")
        private String certificate;

        @Expose
        @SerializedName("cad_certificate")
        private String cadCertificate;

        @Expose
        @SerializedName("root_certificate")
        private String rootCertificate;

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
