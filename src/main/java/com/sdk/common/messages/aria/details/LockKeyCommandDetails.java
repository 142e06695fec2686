/*
 * Carries a mutable LK lock-code string on top of the base fields, and copy() duplicates all four.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LockKeyCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("LK")
    private String lockCode;

    /**
     * A null source throws at commandDetails.lockCode.
     */
    public LockKeyCommandDetails(LockKeyCommandDetails commandDetails) {
        super(commandDetails);
        this.lockCode = commandDetails.lockCode;
    }

    @Override
    public BaseCommandDetails copy() {
        return new LockKeyCommandDetails(this);
    }

    public String getLockCode() {
        return lockCode;
    }

    public void setLockCode(String lockCode) {
        this.lockCode = lockCode;
    }
}
