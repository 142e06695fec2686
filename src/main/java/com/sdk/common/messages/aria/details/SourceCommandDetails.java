/*
 * Carries one FROM string that has no getter here, so the value only passes through serialisation
 * and copying.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SourceCommandDetails extends BaseCommandDetails {
    @SerializedName("FROM")
    @Expose
    private String from;

    /**
     * A null source throws when commandDetails.from is read.
     */
    public SourceCommandDetails(final SourceCommandDetails commandDetails) {
        super(commandDetails);
        this.from = commandDetails.from;
    }

    @Override
    public BaseCommandDetails copy() {
        return new SourceCommandDetails(this);
    }
}
