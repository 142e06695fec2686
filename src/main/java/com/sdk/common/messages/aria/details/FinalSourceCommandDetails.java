/*
 * Carries a single final FROM string, and copy() duplicates it together with the base fields.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FinalSourceCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("FROM")
    private final String from;

    /**
     * A null source throws when other.from is read.
     */
    public FinalSourceCommandDetails(FinalSourceCommandDetails other) {
        super(other);
        this.from = other.from;
    }

    @Override
    public BaseCommandDetails copy() {
        return new FinalSourceCommandDetails(this);
    }

    public String getFrom() {
        return from;
    }
}
