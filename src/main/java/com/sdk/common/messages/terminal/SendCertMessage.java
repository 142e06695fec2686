/*
 * Carries a device certificate, a second certificate and a salt as strings, written by Gson under
 * DEVICE_CERT, CAD_CERT and SALT. Instances are built empty and filled through the setters, or
 * copied, and copy() uses the copy constructor so the new object keeps its own fields.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendCertMessage extends TerminalMessage {

    @Expose
    @SerializedName("DEVICE_CERT")
    private String deviceCert;

    @Expose
    @SerializedName("CAD_CERT")
    private String cadCert;

    @Expose
    @SerializedName("SALT")
    private String salt;

    public SendCertMessage(SendCertMessage previous) {
        super(previous);

        // With a null source, the base constructor still runs with that null and all three fields
        // stay null.
        if (previous == null) {
            return;
        }

        this.cadCert = previous.cadCert;
        this.deviceCert = previous.deviceCert;
        this.salt = previous.salt;
    }

    public SendCertMessage() { }

    @Override
    public TerminalMessage copy() {
        return new SendCertMessage(this);
    }

    public String getDeviceCert() {
        return deviceCert;
    }

    public String getCadCert() {
        return cadCert;
    }

    public String getSalt() {
        return salt;
    }

    public void setDeviceCert(final String deviceCert) {
        this.deviceCert = deviceCert;
    }

    public void setCadCert(final String cadCert) {
        this.cadCert = cadCert;
    }

    public void setSalt(final String salt) {
        this.salt = salt;
    }


    /**
     * Prints both certificates and the salt in full, so long certificate strings make long log
     * lines.
     */
    @Override
    public String toString() {
        return "SendCertMessage(deviceCert=" + this.getDeviceCert() + ", cadCert=" + this.getCadCert()
                + ", salt=" + this.getSalt() + ")";
    }
}
