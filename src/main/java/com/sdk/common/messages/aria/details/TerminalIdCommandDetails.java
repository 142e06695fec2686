/*
 * Holds a single final TID string under the JSON key TID. It is set only by the copy constructor
 * and read through getTid, and copy() duplicates the instance through that constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TerminalIdCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("TID")
    private final String tid;

    public TerminalIdCommandDetails(TerminalIdCommandDetails commandDetails) {
        super(commandDetails);
        this.tid = commandDetails.tid;
    }

    public String getTid() {
        return tid;
    }

    @Override
    public BaseCommandDetails copy() {
        return new TerminalIdCommandDetails(this);
    }
}
