/*
 * Holds the result strings of beginning an EMV transaction, each Gson-mapped to a short JSON key,
 * including a PIN block, a response code and a raw dump. Instances come from the all-arguments
 * constructor, from the no-argument constructor followed by setters, or from copy(), which runs
 * the copy constructor. toString masks the PIN block but prints every other field as stored.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeginEmvTransactionMessage extends TerminalMessage {

    /**
     * Several Java names differ from their JSON keys. CVMRes maps to CVM_RES, and issuerAppData,
     * termCaps, termType, trxDate, trxTime, termCountry, pinBlock, amountOther, respCode and
     * emvDump also use other keys. When matching JSON, search by the SerializedName value.
     */
    @Expose
    @SerializedName("AC1")
    private String AC1;

    @Expose
    @SerializedName("ATC")
    private String ATC;

    @Expose
    @SerializedName("CID1")
    private String CID1;

    @Expose
    @SerializedName("CVM_RES")
    private String CVMRes;

    /**
     * Read from and written to the JSON key IAPPD.
     */
    @Expose
    @SerializedName("IAPPD")
    private String issuerAppData;

    @Expose
    @SerializedName("RND")
    private String RND;

    @Expose
    @SerializedName("TERM_CAPS")
    private String termCaps;

    @Expose
    @SerializedName("TERM_TYPE")
    private String termType;

    @Expose
    @SerializedName("TRX_DATE")
    private String trxDate;

    @Expose
    @SerializedName("TRX_TIME")
    private String trxTime;

    @Expose
    @SerializedName("TSI")
    private String TSI;

    @Expose
    @SerializedName("TVR")
    private String TVR;

    @Expose
    @SerializedName("T_CNTRY")
    private String termCountry;

    @Expose
    @SerializedName("PINBLOCK")
    private String pinBlock;

    @Expose
    @SerializedName("KSN")
    private String KSN;

    @Expose
    @SerializedName("KVR")
    private String KVR;

    @Expose
    @SerializedName("CDAR")
    private String CDAR;

    @Expose
    @SerializedName("AMT_OTHER")
    private String amountOther;

    /**
     * Mapped to the JSON key RC.
     */
    @Expose
    @SerializedName("RC")
    private String respCode;

    @Expose
    @SerializedName("EMV_DUMP")
    private String emvDump;


    /**
     * Parameters follow the field order except that trxTime comes after termCountry rather than
     * after trxDate. For example, the thirteenth positional argument lands in trxTime. The
     * implicit super() leaves inherited state to the parent's no-argument constructor.
     */
    public BeginEmvTransactionMessage(String AC1, String ATC, String CID1, String CVMRes, String issuerAppData, String RND, String termCaps, String termType, String trxDate, String TSI, String TVR, String termCountry, String trxTime, String pinBlock, String KSN, String KVR, String CDAR, String amountOther, String respCode, String emvDump) {
        this.AC1 = AC1;
        this.ATC = ATC;
        this.CID1 = CID1;
        this.CVMRes = CVMRes;
        this.issuerAppData = issuerAppData;
        this.RND = RND;
        this.termCaps = termCaps;
        this.termType = termType;
        this.trxDate = trxDate;
        this.trxTime = trxTime;
        this.TSI = TSI;
        this.TVR = TVR;
        this.termCountry = termCountry;
        this.pinBlock = pinBlock;
        this.KSN = KSN;
        this.KVR = KVR;
        this.CDAR = CDAR;
        this.amountOther = amountOther;
        this.respCode = respCode;
        this.emvDump = emvDump;
    }

    /**
     * super(msg) has to be the first statement, so the null check comes after it. A null source
     * leaves every field declared here null. Strings are shared by reference, and since String is
     * immutable, later setter calls on either object do not affect the other.
     */
    public BeginEmvTransactionMessage(BeginEmvTransactionMessage msg) {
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
        termCaps = msg.termCaps;
        termType = msg.termType;
        trxDate = msg.trxDate;
        TSI = msg.TSI;
        TVR = msg.TVR;
        termCountry = msg.termCountry;
        trxTime = msg.trxTime;
        pinBlock = msg.pinBlock;
        KSN = msg.KSN;
        KVR = msg.KVR;
        CDAR = msg.CDAR;
        amountOther = msg.amountOther;
        respCode = msg.respCode;
        emvDump = msg.emvDump;
    }

    /**
     * Gives an instance with every field declared here null, to be filled through setters. Gson
     * also uses a no-argument constructor when one exists.
     */
    public BeginEmvTransactionMessage() {
    }

    /**
     * Returns a new instance from the copy constructor, typed as TerminalMessage, so callers must
     * cast it back to reach the getters.
     */
    @Override
    public TerminalMessage copy() {
        return new BeginEmvTransactionMessage(this);
    }

    /**
     * Plain accessors follow. None validates or transforms values, so setters accept null or empty
     * strings unchanged.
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

    public String getTermCaps() {
        return termCaps;
    }

    public String getTermType() {
        return termType;
    }

    public String getTrxDate() {
        return trxDate;
    }

    public String getTrxTime() {
        return trxTime;
    }

    public String getTSI() {
        return TSI;
    }

    public String getTVR() {
        return TVR;
    }

    public String getTermCountry() {
        return termCountry;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public String getKSN() {
        return KSN;
    }

    public String getKVR() {
        return KVR;
    }

    public String getCDAR() {
        return CDAR;
    }

    public String getAmountOther() {
        return amountOther;
    }

    public String getRespCode() {
        return respCode;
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

    public void setTermCaps(final String termCaps) {
        this.termCaps = termCaps;
    }

    public void setTermType(final String termType) {
        this.termType = termType;
    }

    public void setTrxDate(final String trxDate) {
        this.trxDate = trxDate;
    }

    public void setTrxTime(final String trxTime) {
        this.trxTime = trxTime;
    }

    public void setTSI(final String TSI) {
        this.TSI = TSI;
    }

    public void setTVR(final String TVR) {
        this.TVR = TVR;
    }

    public void setTermCountry(final String termCountry) {
        this.termCountry = termCountry;
    }

    public void setPinBlock(final String pinBlock) {
        this.pinBlock = pinBlock;
    }

    public void setKSN(final String KSN) {
        this.KSN = KSN;
    }

    public void setKVR(final String KVR) {
        this.KVR = KVR;
    }

    public void setCDAR(final String CDAR) {
        this.CDAR = CDAR;
    }

    public void setAmountOther(final String amountOther) {
        this.amountOther = amountOther;
    }

    public void setRespCode(final String respCode) {
        this.respCode = respCode;
    }

    public void setEmvDump(final String emvDump) {
        this.emvDump = emvDump;
    }

    @Override
    public String toString() {
        // pinBlock is reduced to "null" or "****", so any set block prints as pinBlock=**** and
        // its value never appears in this output. KSN, emvDump and every other field are printed
        // in full.
        return "BeginEmvTransactionMessage(AC1=" + this.getAC1() + ", ATC=" + this.getATC() + ", CID1=" + this.getCID1() + ", CVMRes=" + this.getCVMRes() + ", issuerAppData=" + this.getIssuerAppData() + ", RND=" + this.getRND() + ", termCaps=" + this.getTermCaps() + ", termType=" + this.getTermType() + ", trxDate=" + this.getTrxDate() + ", trxTime=" + this.getTrxTime() + ", TSI=" + this.getTSI() + ", TVR=" + this.getTVR() + ", termCountry=" + this.getTermCountry() + ", pinBlock=" + (this.getPinBlock() == null ? "null" : "****") + ", KSN=" + this.getKSN() + ", KVR=" + this.getKVR() + ", CDAR=" + this.getCDAR() + ", amountOther=" + this.getAmountOther() + ", respCode=" + this.getRespCode() + ", emvDump=" + this.getEmvDump() + ")";
    }
}
