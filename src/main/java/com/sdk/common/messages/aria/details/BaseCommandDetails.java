/*
 * Holds the Gson-mapped fields that every command-details subclass here shares: command id,
 * timeout and target. Each subclass implements copy() with its own copy constructor, and that
 * constructor chains to the one here. setCommandId is the only setter, so the id is the one base
 * field that can change after construction.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class BaseCommandDetails {
    @Expose
    @SerializedName("CMD_ID")
    protected String commandId;
    @Expose
    @SerializedName("OP_TIMEOUT")
    protected String timeout;
    @Expose
    @SerializedName("TARGET")
    private String target;

    public BaseCommandDetails() {
    }

    public BaseCommandDetails(BaseCommandDetails baseCommandDetails) {
        // A null source leaves all three fields null instead of throwing.
        if (baseCommandDetails == null) {
            return;
        }

        this.commandId = baseCommandDetails.commandId;
        this.timeout = baseCommandDetails.timeout;
        this.target = baseCommandDetails.target;
    }

    public abstract BaseCommandDetails copy();

    public String getCommandId() {
        return this.commandId;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public String getTarget() {
        return this.target;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }
}
