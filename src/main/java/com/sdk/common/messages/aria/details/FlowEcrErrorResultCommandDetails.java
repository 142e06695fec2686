/*
 * Pairs an error code string with a LocalEcr object as a Gson-mapped result. It is built either
 * from those two values or by copying another instance, and the copy shares the same LocalEcr
 * reference.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.entities.LocalEcr;

public class FlowEcrErrorResultCommandDetails extends BaseCommandDetails {

    @SerializedName("ERR_CODE")
    @Expose
    private String    errorCode;
    @SerializedName("ECR")
    @Expose
    private LocalEcr ecr;

    public FlowEcrErrorResultCommandDetails(final FlowEcrErrorResultCommandDetails commandDetails) {
        super(commandDetails);

        // A null source yields an instance with every field null instead of throwing, because
        // super also returns early on null.
        if (commandDetails == null) {
            return;
        }

        this.errorCode = commandDetails.errorCode;
        this.ecr = commandDetails.ecr;
    }

    /**
     * The base fields stay null here. Only setCommandId can fill one of them afterwards.
     */
    public FlowEcrErrorResultCommandDetails(String errorCode, LocalEcr ecr) {
        super();
        this.errorCode = errorCode;
        this.ecr = ecr;
    }

    @Override
    public BaseCommandDetails copy() {
        // The result is a new instance, but its LocalEcr is the same object as this one's.
        return new FlowEcrErrorResultCommandDetails(this);
    }

    @Override
    public String toString() {
        return "PrivatLocalFlowEcrResultCommandDetails(" +
            "errorCode=" + this.getErrorCode() + ", " +
            "ecr=" + this.getEcr() +
            ")";
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public LocalEcr getEcr() {
        return this.ecr;
    }

    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    public void setEcr(final LocalEcr ecr) {
        this.ecr = ecr;
    }

}
