/*
 * Carries a key check value, written by Gson under LK_KCV, in a message whose name ties it to
 * resetting the offline log.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetOfflineLogMessage extends TerminalMessage {

    @Expose
    @SerializedName("LK_KCV")
    private String kcv;

    public ResetOfflineLogMessage(ResetOfflineLogMessage previous) {
        super(previous);
        // With a null source, kcv stays null after the base constructor has run.
        if (previous == null) {
            return;
        }

        this.kcv = previous.kcv;
    }

    public ResetOfflineLogMessage() { }

    @Override
    public TerminalMessage copy() {
        return new ResetOfflineLogMessage(this);
    }


    public String getKcv() {
        return kcv;
    }

    public void setKcv(final String kcv) {
        this.kcv = kcv;
    }

    /**
     * Prints the check value as stored, including null.
     */
    @Override
    public String toString() {
        return "ResetOfflineLogMessage(kcv=" + this.getKcv() + ")";
    }
}
