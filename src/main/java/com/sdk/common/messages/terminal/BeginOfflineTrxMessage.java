/*
 * Holds the strings returned when an offline transaction begins, Gson-mapped to keys that mostly
 * start with BOT_, and can export them as SetVar entries. The all-arguments constructor sets every
 * field except transactionId and rcptNo, which are filled through their setters or carried over by
 * copy(). getBeginOfflineTrxMessageSetVars then turns each non-null field into a named SetVar.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.cardterminal.data.CommandAction.SetVar;

public class BeginOfflineTrxMessage extends TerminalMessage {


    /**
     * JSON keys carry the BOT_ prefix on every field except emvDump, which uses EMV_DUMP.
     */
    @Expose
    @SerializedName("BOT_AC1")
    private String AC1;

    @Expose
    @SerializedName("BOT_ATC")
    private String ATC;

    @Expose
    @SerializedName("BOT_CID1")
    private String CID1;

    @Expose
    @SerializedName("BOT_CVM_RES")
    private String CVMRes;

    @Expose
    @SerializedName("BOT_IAPPD")
    private String issuerAppData;

    @Expose
    @SerializedName("BOT_RND")
    private String RND;

    /**
     * Like rcptNo below, the all-arguments constructor does not set it. It stays null until its
     * setter runs or a copy brings it over.
     */
    @Expose
    @SerializedName("BOT_TR_ID")
    private String transactionId;

    @Expose
    @SerializedName("BOT_RCPT_NO")
    private String rcptNo;

    @Expose
    @SerializedName("BOT_TRX_DATE")
    private String trxDate;

    @Expose
    @SerializedName("BOT_TSI")
    private String TSI;

    @Expose
    @SerializedName("BOT_TVR")
    private String TVR;

    @Expose
    @SerializedName("BOT_AMT_OTHER")
    private String amountOther;

    @Expose
    @SerializedName("BOT_RC")
    private String RC;

    @Expose
    @SerializedName("EMV_DUMP")
    private String emvDump;

    /**
     * trxTagExpired is not kept as a field and only feeds trxDate. The implicit super()
     * initialises the parent.
     */
    public BeginOfflineTrxMessage(String AC1, String ATC, String CID1, String CVMRes, String issuerAppData, String RND, String trxDate, String trxTagExpired, String TSI, String TVR, String amountOther, String RC, String emvDump) {
        this.AC1 = AC1;
        this.ATC = ATC;
        this.CID1 = CID1;
        this.CVMRes = CVMRes;
        this.issuerAppData = issuerAppData;
        this.RND = RND;
        // A non-empty trxTagExpired takes precedence over trxDate
        this.trxDate = (trxTagExpired == null || trxTagExpired.isEmpty()) ? trxDate : trxTagExpired;
        this.TSI = TSI;
        this.TVR = TVR;
        this.amountOther = amountOther;
        this.RC = RC;
        this.emvDump = emvDump;
    }

    /**
     * Copies all fields, including transactionId and rcptNo, which the all-arguments constructor
     * skips. A null source, checked after the required super call, leaves them all null.
     */
    public BeginOfflineTrxMessage(BeginOfflineTrxMessage msg) {
        super(msg);

        if (msg == null) {
            return;
        }

        AC1 = msg.AC1;
        ATC = msg.ATC;
        CID1 = msg.CID1;
        CVMRes = msg.CVMRes;
        issuerAppData = msg.issuerAppData;
        RND = msg.RND;
        transactionId = msg.transactionId;
        rcptNo = msg.rcptNo;
        trxDate = msg.trxDate;
        TSI = msg.TSI;
        TVR = msg.TVR;
        amountOther = msg.amountOther;
        RC = msg.RC;
        emvDump = msg.emvDump;
    }

    /**
     * Leaves every field null for setters or Gson to fill.
     */
    public BeginOfflineTrxMessage() {
    }

    /**
     * Returns the copy-constructor duplicate typed as TerminalMessage.
     */
    @Override
    public TerminalMessage copy() {
        return new BeginOfflineTrxMessage(this);
    }

    /**
     * Builds a fresh list in a fixed order: AC1, amountOther, ATC, CID1, CVMRes, issuerAppData,
     * RND, trxDate, TSI, TVR, transactionId, rcptNo, RC, emvDump. A SetVar is added only for a
     * non-null field, so empty strings are kept and nulls are dropped. For example, AC1 "X" and
     * TSI "Y" with all else null give [BOT_AC1=X, BOT_TSI=Y]. With every field null the list is
     * empty, never null.
     */
    public List<SetVar> getBeginOfflineTrxMessageSetVars() {
        final List<SetVar> setVars = new ArrayList <>();

        if (getAC1() != null) {
            setVars.add(new SetVar("BOT_AC1", getAC1()));
        }

        if (getAmountOther() != null) {
            setVars.add(new SetVar("BOT_AMT_OTHER", getAmountOther()));
        }

        if (getATC() != null) {
            setVars.add(new SetVar("BOT_ATC", getATC()));
        }

        if (getCID1() != null) {
            setVars.add(new SetVar("BOT_CID1", getCID1()));
        }

        if (getCVMRes() != null) {
            setVars.add(new SetVar("BOT_CVM_RES", getCVMRes()));
        }

        if (getIssuerAppData() != null) {
            setVars.add(new SetVar("BOT_IAPPD", getIssuerAppData()));
        }

        if (getRND() != null) {
            setVars.add(new SetVar("BOT_RND", getRND()));
        }

        if (getTrxDate() != null) {
            setVars.add(new SetVar("BOT_TRX_DATE", getTrxDate()));
        }

        if (getTSI() != null) {
            setVars.add(new SetVar("BOT_TSI", getTSI()));
        }

        if (getTVR() != null) {
            setVars.add(new SetVar("BOT_TVR", getTVR()));
        }

        if (getTransactionId() != null) {
            setVars.add(new SetVar("BOT_TR_ID", getTransactionId()));
        }

        if (getRcptNo() != null) {
            setVars.add(new SetVar("BOT_RCPT_NO", getRcptNo()));
        }

        if (getRC() != null) {
            setVars.add(new SetVar("BOT_RC", getRC()));
        }

        // emvDump is exported under BOT_EMV_DUMP, which differs from its JSON key EMV_DUMP, so
        // code reading these variables must use this name.
        if (getEmvDump() != null) {
            setVars.add(new SetVar("BOT_EMV_DUMP", getEmvDump()));
        }
        return setVars;
    }

    /**
     * Plain accessors. Setting a field to null drops it from the SetVar list built above.
     */
    public String getAC1() {
        return AC1;
    }

    public String getATC() {
        return ATC;
    }

    public String getCID1() {
        return CID1;
    }

    public String getCVMRes() {
        return CVMRes;
    }

    public String getIssuerAppData() {
        return issuerAppData;
    }

    public String getRND() {
        return RND;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getRcptNo() {
        return rcptNo;
    }

    public String getTrxDate() {
        return trxDate;
    }

    public String getTSI() {
        return TSI;
    }

    public String getTVR() {
        return TVR;
    }

    public String getAmountOther() {
        return amountOther;
    }

    public String getRC() {
        return RC;
    }

    public String getEmvDump() {
        return emvDump;
    }

    public void setAC1(final String AC1) {
        this.AC1 = AC1;
    }

    public void setATC(final String ATC) {
        this.ATC = ATC;
    }

    public void setCID1(final String CID1) {
        this.CID1 = CID1;
    }

    public void setCVMRes(final String CVMRes) {
        this.CVMRes = CVMRes;
    }

    public void setIssuerAppData(final String issuerAppData) {
        this.issuerAppData = issuerAppData;
    }

    public void setRND(final String RND) {
        this.RND = RND;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public void setRcptNo(final String rcptNo) {
        this.rcptNo = rcptNo;
    }

    public void setTrxDate(final String trxDate) {
        this.trxDate = trxDate;
    }

    public void setTSI(final String TSI) {
        this.TSI = TSI;
    }

    public void setTVR(final String TVR) {
        this.TVR = TVR;
    }

    public void setAmountOther(final String amountOther) {
        this.amountOther = amountOther;
    }

    public void setRC(final String RC) {
        this.RC = RC;
    }

    public void setEmvDump(final String emvDump) {
        this.emvDump = emvDump;
    }

    @Override
    public String toString() {
        // Prints every field as stored, with none masked.
        return "BeginOfflineTrxMessage(AC1=" + this.getAC1() + ", ATC=" + this.getATC() + ", CID1=" + this.getCID1() + ", CVMRes=" + this.getCVMRes() + ", issuerAppData=" + this.getIssuerAppData() + ", RND=" + this.getRND() + ", transactionId=" + this.getTransactionId() + ", rcptNo=" + this.getRcptNo() + ", trxDate=" + this.getTrxDate() + ", TSI=" + this.getTSI() + ", TVR=" + this.getTVR() + ", amountOther=" + this.getAmountOther() + ", RC=" + this.getRC() + ", emvDump=" + this.getEmvDump() + ")";
    }
}
