/*
 * Holds a locally produced ECR record as strings under Gson's JSON keys: track data, issuer,
 * receipt, success flag, error code and message, PAN and its hash. The flow constructors of
 * EcrResult read these fields, copy UUID into the transaction reference and count SUCCESS as
 * success only when it is exactly "true".
 */
package com.sdk.common.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class LocalEcr {

    @Expose
    @SerializedName("UUID")
    private String uuid;
    @Expose
    @SerializedName("track1")
    private String track1;
    @Expose
    @SerializedName("track2")
    private String track2;
    @Expose
    @SerializedName("track3")
    private String track3;
    @Expose
    @SerializedName("ISSUER_NAME")
    private String issuerName;
    @Expose
    @SerializedName("RECEIPT")
    private String receipt;

    /**
     * Kept as text, not a boolean; EcrResult turns it into a flag by comparing it with "true".
     */
    @Expose
    @SerializedName("SUCCESS")
    private String success;
    @Expose
    @SerializedName("ARIA_ERR_CODE")
    private String ariaErrCode;
    @Expose
    @SerializedName("ARIA_ERR_MESSAGE")
    private String ariaErrMessage;
    @Expose
    @SerializedName("PAN_HASH")
    private String panHash;
    @Expose
    @SerializedName("PAN")
    private String pan;

    /**
     * Copies all eleven fields by reference; a null argument leaves every field null, the same as
     * the no-argument constructor.
     */
    public LocalEcr(LocalEcr ecr){
        if (ecr == null) return;

        this.uuid = ecr.uuid;
        this.track1 = ecr.track1;
        this.track2 = ecr.track2;
        this.track3 = ecr.track3;
        this.issuerName = ecr.issuerName;
        this.panHash = ecr.panHash;
        this.pan = ecr.pan;
        this.receipt = ecr.receipt;

        this.success = ecr.success;
        this.ariaErrCode = ecr.ariaErrCode;
        this.ariaErrMessage = ecr.ariaErrMessage;
    }

    @Override
    public String toString() {
        return "LocalECR(uuid=" + getUuid() + ", track1=" + getTrack1() + ", track2=" + getTrack2()
                + ", track3=" + getTrack3() + ", issuerName=" + getIssuerName() + ", receipt=" + getReceipt()
                + ", success=" + getSuccess() + ", ariaErrCode=" + getAriaErrCode()
                + ", ariaErrMessage=" + getAriaErrMessage() + ", panHash=" + getPanHash() + ", pan=" + getPan()
                + ")";
    }
}
