/*
 * Carries scanned code content in two strings, written by Gson as SECURE and DATA. It can be built
 * empty and filled through the setters, or copied through the copy constructor that copy() uses.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanCodeMessage extends TerminalMessage {

    @Expose
    @SerializedName("SECURE")
    private String secure;

    @Expose
    @SerializedName("DATA")
    private String data;

    public ScanCodeMessage(ScanCodeMessage previous) {
        super(previous);
        // With a null source, both secure and data stay null after the base constructor has run.
        if (previous == null) {
            return;
        }

        this.secure = previous.secure;
        this.data = previous.data;
    }

    public ScanCodeMessage() { }

    @Override
    public TerminalMessage copy() {
        return new ScanCodeMessage(this);
    }

    public String getSecure() {
        return secure;
    }

    public String getData() {
        return data;
    }

    public void setSecure(final String secure) {
        this.secure = secure;
    }

    public void setData(final String data) {
        this.data = data;
    }

    /**
     * Prints both values exactly as stored, so whatever DATA holds goes into the text output.
     */
    @Override
    public String toString() {
        return "ScanCodeMessage(secure=" + this.getSecure() + ", data=" + this.getData() + ")";
    }
}
