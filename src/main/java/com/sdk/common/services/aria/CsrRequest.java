/*
 * Request body for aria-web/getCadCert, holding one string sent under the JSON key "csr".
 */
package com.sdk.common.services.aria;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CsrRequest {

    @Expose
    @SerializedName("csr")
    private String csr;

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }
}
