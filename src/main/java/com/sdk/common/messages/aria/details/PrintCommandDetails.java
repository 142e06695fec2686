/*
 * Print command details holding a COPIES string and a RECEIPT string, both mapped by Gson, with
 * copy() returning a field-for-field duplicate.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrintCommandDetails extends BaseCommandDetails {

    /**
     * Final and without a setter, so the copy constructor is the only code here that assigns it.
     */
    @Expose
    @SerializedName("COPIES")
    private final String copies;

    @Expose
    @SerializedName("RECEIPT")
    private String receipt;

    /**
     * Needs a non-null source.
     */
    public PrintCommandDetails(PrintCommandDetails commandDetails) {
        super(commandDetails);
        this.copies = commandDetails.copies;
        this.receipt = commandDetails.receipt;
    }

    @Override
    public BaseCommandDetails copy() {
        return new PrintCommandDetails(this);
    }

    @Override
    public String toString() {
        return "PrintCommandDetails(copies=" + this.getCopies() + ", receipt=" + this.getReceipt() + ")";
    }

    public String getCopies() {
        return copies;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(final String receipt) {
        this.receipt = receipt;
    }
}
