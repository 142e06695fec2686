/*
 * Single-field Gson request body that CaCertClient serialises, carrying the CSR under the JSON key
 * csr.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CsrRequestMessage {
    @SerializedName("csr")
    @Expose
    private String csr;

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }
}
