/*
 * Carries a mutable RCPT_NO string on top of the base fields, and copy() duplicates them.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiptCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("RCPT_NO")
    private String rcptNo;

    /**
     * A null source throws when commandDetails.rcptNo is read.
     */
    public ReceiptCommandDetails(ReceiptCommandDetails commandDetails) {
        super(commandDetails);
        this.rcptNo = commandDetails.rcptNo;
    }

    @Override
    public BaseCommandDetails copy() {
        return new ReceiptCommandDetails(this);
    }


    public String getRcptNo() {
        return rcptNo;
    }

    public void setRcptNo(String rcptNo) {
        this.rcptNo = rcptNo;
    }
}
