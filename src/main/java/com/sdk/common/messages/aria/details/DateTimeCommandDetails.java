/*
 * Carries a final time string and a final date string, and copy() duplicates them together with
 * the base fields.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DateTimeCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("TIME")
    private final String time;
    @Expose
    @SerializedName("DATE")
    private final String date;

    /**
     * A null source throws at other.time, although the base constructor alone would accept it.
     */
    public DateTimeCommandDetails(DateTimeCommandDetails other) {
        super(other);
        this.time = other.time;
        this.date = other.date;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    @Override
    public BaseCommandDetails copy() {
        return new DateTimeCommandDetails(this);
    }

}
