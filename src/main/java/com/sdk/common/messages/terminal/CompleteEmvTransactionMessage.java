/*
 * Holds the result of completing an EMV transaction as eight strings, each written by Gson under
 * the JSON key named in its @SerializedName. An instance can be built from all eight values at
 * once, built empty and filled through the setters, or copied from another instance. copy() goes
 * through the copy constructor, so the caller gets a separate object with the same field values.
 * toString prints every field in declaration order.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompleteEmvTransactionMessage extends TerminalMessage {

    @Expose
    @SerializedName("CID2")
    private String CID2;

    @Expose
    @SerializedName("AC2")
    private String AC2;

    @Expose
    @SerializedName("TVR")
    private String TVR;

    @Expose
    @SerializedName("TSI")
    private String TSI;

    @Expose
    @SerializedName("SCRRES")
    private String scriptRes;

    @Expose
    @SerializedName("IAPPD")
    private String iappData;

    @Expose
    @SerializedName("RC")
    private String rc;

    @Expose
    @SerializedName("EMV_DUMP")
    private String emvDump;

    /**
     * Sets all eight fields directly, and the base part comes from the base no-argument
     * constructor. The RC argument is stored in the field named rc.
     */
    public CompleteEmvTransactionMessage(String CID2,
                                         String AC2,
                                         String TVR,
                                         String TSI,
                                         String scriptRes,
                                         String iappData,
                                         String RC,
                                         String emvDump) {
        this.CID2 = CID2;
        this.AC2 = AC2;
        this.TVR = TVR;
        this.TSI = TSI;
        this.scriptRes = scriptRes;
        this.iappData = iappData;
        this.rc = RC;
        this.emvDump = emvDump;
    }

    /**
     * Copies the base state first and then the eight fields. The copy shares the same String
     * objects, but Strings cannot change, so later setter calls on either object do not affect the
     * other.
     */
    public CompleteEmvTransactionMessage(CompleteEmvTransactionMessage previous) {
        super(previous);
        // With a null source, the base constructor still runs with that null and all eight fields
        // stay null.
        if (previous == null) {
            return;
        }

        this.CID2 = previous.CID2;
        this.AC2 = previous.AC2;
        this.TVR = previous.TVR;
        this.TSI = previous.TSI;
        this.scriptRes = previous.scriptRes;
        this.iappData = previous.iappData;
        this.rc = previous.rc;
        this.emvDump = previous.emvDump;
    }

    public CompleteEmvTransactionMessage() { }

    @Override
    public TerminalMessage copy() {
        return new CompleteEmvTransactionMessage(this);
    }

    public String getCID2() {
        return CID2;
    }

    public String getAC2() {
        return AC2;
    }

    public String getTVR() {
        return TVR;
    }

    public String getTSI() {
        return TSI;
    }

    public String getScriptRes() {
        return scriptRes;
    }

    public String getIappData() {
        return iappData;
    }

    public String getRc() {
        return rc;
    }

    public String getEmvDump() {
        return emvDump;
    }

    public void setCID2(final String CID2) {
        this.CID2 = CID2;
    }

    public void setAC2(final String AC2) {
        this.AC2 = AC2;
    }

    public void setTVR(final String TVR) {
        this.TVR = TVR;
    }

    public void setTSI(final String TSI) {
        this.TSI = TSI;
    }

    public void setScriptRes(final String scriptRes) {
        this.scriptRes = scriptRes;
    }

    public void setIappData(final String iappData) {
        this.iappData = iappData;
    }

    public void setRc(final String rc) {
        this.rc = rc;
    }

    public void setEmvDump(final String emvDump) {
        this.emvDump = emvDump;
    }

    /**
     * Prints every value as stored, emvDump included, and a null field shows as the text null.
     */
    @Override
    public String toString() {
        return "CompleteEmvTransactionMessage(CID2=" + this.getCID2() + ", AC2=" + this.getAC2() + ", TVR=" + this.getTVR() + ", TSI=" + this.getTSI() + ", scriptRes=" + this.getScriptRes() + ", iappData=" + this.getIappData() + ", rc=" + this.getRc() + ", emvDump=" + this.getEmvDump() + ")";
    }
}
