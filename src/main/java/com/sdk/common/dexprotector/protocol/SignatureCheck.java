/*
 * Holds two int flags for signature checks, which Gson fills from and writes to the JSON keys
 * CertificateCheck and ApkCheck; an absent key leaves its field at 0.
 */
package com.sdk.common.dexprotector.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignatureCheck {

    @Expose
    @SerializedName("CertificateCheck")
    private int certificateCheck;

    @Expose
    @SerializedName("ApkCheck")
    private int apkCheck;

    public int getCertificateCheck() {
        return certificateCheck;
    }

    public void setCertificateCheck(int certificateCheck) {
        this.certificateCheck = certificateCheck;
    }

    public int getApkCheck() {
        return apkCheck;
    }

    public void setApkCheck(int apkCheck) {
        this.apkCheck = apkCheck;
    }
}
