/*
 * Holds terminal-level EMV parameters as hex text, one field per tag, each with a declared default
 * and a getter/setter pair. There is no encoding, validation or derived state here. Whatever a
 * setter receives, including null or an odd-length string, is returned unchanged by the matching
 * getter. Callers therefore decide how and when these values are turned into bytes. Fields that
 * default to an empty string carry no value until a caller sets one.
 */
package com.selderix.i9000s.api.emv;

public class TermParaData {
    /**
     * Empty by default, unlike most fields here, so the terminal code has no value until a setter
     * supplies one.
     */
    private String termCode_9F1A = "";
    private String termTpye_9F35 = "22";
    private String termCap_9F33 = "E068C8";
    private String termAddCap_9F40 = "6000F0B001";
    private String posEntryMode_9F39 = "07";
    private String AcquirerIdentifier_9F01 = "123456789012";
    /**
     * Hex text, two characters per byte: this default is 16 characters, so 8 bytes once decoded.
     */
    private String IFDsn_9F1E = "3131323233333434";
    private String merchantCategoryCode_9F15 = "1234";
    /**
     * The default is 30 hex characters (15 bytes), and the merchant name below starts from the
     * same string.
     */
    private String MerchantIdentifier_9F16 = "313132323333343435353636373738";
    private String MerchantName_9F4E = "313132323333343435353636373738";
    private String TerminalId_9F1C = "3132333435363738";
    private String tag_9F918401 = "00000003";
    private String tag_9F918404 = "01";

    private String tag_DF69 = "01";
    private String tag_LongTapTimeout_9F928127 = "10";

    /**
     * These four, and 9F928402, 9F928403 and 9F928408 further down, start empty, while 9F928401
     * starts at 01.
     */
    private String tag_9F928143 = "";
    private String tag_9F928144 = "";
    private String tag_9F928145 = "";
    private String tag_9F928146 = "";
    private String tag_9F928401 = "01";
    private String tag_9F928402 = "";
    private String tag_9F928403 = "";
    private String tag_9F928408 = "";

    private String tag_9F928158 = "08";

    /**
     * Leaves every field at its declared default, so a fresh instance is fully populated except
     * for the fields that start empty.
     */
    public TermParaData() {
    }

    public String getTermCode_9F1A() {
        return termCode_9F1A;
    }

    /**
     * Stores the argument as given. No setter in this class checks length, hex format or null,
     * unlike the three limit setters in VAidData.
     */
    public void setTermCode_9F1A(String termCode_9F1A) {
        this.termCode_9F1A = termCode_9F1A;
    }

    public String getTermTpye_9F35() {
        return termTpye_9F35;
    }

    public void setTermTpye_9F35(String termTpye_9F35) {
        this.termTpye_9F35 = termTpye_9F35;
    }

    public String getTermCap_9F33() {
        return termCap_9F33;
    }

    public void setTermCap_9F33(String termCap_9F33) {
        this.termCap_9F33 = termCap_9F33;
    }

    public String getTermAddCap_9F40() {
        return termAddCap_9F40;
    }

    public void setTermAddCap_9F40(String termAddCap_9F40) {
        this.termAddCap_9F40 = termAddCap_9F40;
    }

    public String getPosEntryMode_9F39() {
        return posEntryMode_9F39;
    }

    public void setPosEntryMode_9F39(String posEntryMode_9F39) {
        this.posEntryMode_9F39 = posEntryMode_9F39;
    }

    public String getAcquirerIdentifier_9F01() {
        return AcquirerIdentifier_9F01;
    }

    /**
     * The field name begins with a capital letter, so it differs from the lowercase parameter and
     * needs no this. qualifier. Renaming the field to match the parameter would make this line
     * assign the parameter to itself.
     */
    public void setAcquirerIdentifier_9F01(String acquirerIdentifier_9F01) {
        AcquirerIdentifier_9F01 = acquirerIdentifier_9F01;
    }

    public String getIFDsn_9F1E() {
        return IFDsn_9F1E;
    }

    public void setIFDsn_9F1E(String iFDsn_9F1E) {
        IFDsn_9F1E = iFDsn_9F1E;
    }

    public String getMerchantCategoryCode_9F15() {
        return merchantCategoryCode_9F15;
    }

    public void setMerchantCategoryCode_9F15(String merchantCategoryCode_9F15) {
        this.merchantCategoryCode_9F15 = merchantCategoryCode_9F15;
    }

    public String getMerchantIdentifier_9F16() {
        return MerchantIdentifier_9F16;
    }

    public void setMerchantIdentifier_9F16(String merchantIdentifier_9F16) {
        MerchantIdentifier_9F16 = merchantIdentifier_9F16;
    }

    public String getMerchantName_9F4E() {
        return MerchantName_9F4E;
    }

    public void setMerchantName_9F4E(String merchantName_9F4E) {
        MerchantName_9F4E = merchantName_9F4E;
    }

    public String getTerminalId_9F1C() {
        return TerminalId_9F1C;
    }

    public void setTerminalId_9F1C(String terminalId_9F1C) {
        TerminalId_9F1C = terminalId_9F1C;
    }

    public String getTag_9F918401() {
        return tag_9F918401;
    }

    public void setTag_9F918401(String tag_9F918401) {
        this.tag_9F918401 = tag_9F918401;
    }

    public String getTag_9F918404() {
        return tag_9F918404;
    }

    public void setTag_9F918404(String tag_9F918404) {
        this.tag_9F918404 = tag_9F918404;
    }

    public String getTag_DF69() {
        return tag_DF69;
    }

    public void setTag_DF69(String tag_DF69) {
        this.tag_DF69 = tag_DF69;
    }

    public String getTag_9F928143() {
        return tag_9F928143;
    }

    public void setTag_9F928143(String tag_9F928143) {
        this.tag_9F928143 = tag_9F928143;
    }

    public String getTag_9F928144() {
        return tag_9F928144;
    }

    public void setTag_9F928144(String tag_9F928144) {
        this.tag_9F928144 = tag_9F928144;
    }

    public String getTag_9F928145() {
        return tag_9F928145;
    }

    public void setTag_9F928145(String tag_9F928145) {
        this.tag_9F928145 = tag_9F928145;
    }

    public String getTag_9F928146() {
        return tag_9F928146;
    }

    public void setTag_9F928146(String tag_9F928146) {
        this.tag_9F928146 = tag_9F928146;
    }

    public String getTag_9F928401() {
        return tag_9F928401;
    }

    public void setTag_9F928401(String tag_9F928401) {
        this.tag_9F928401 = tag_9F928401;
    }

    public String getTag_9F928402() {
        return tag_9F928402;
    }

    public void setTag_9F928402(String tag_9F928402) {
        this.tag_9F928402 = tag_9F928402;
    }

    public String getTag_9F928403() {
        return tag_9F928403;
    }

    public void setTag_9F928403(String tag_9F928403) {
        this.tag_9F928403 = tag_9F928403;
    }

    public String getTag_9F928408() {
        return tag_9F928408;
    }

    public void setTag_9F928408(String tag_9F928408) {
        this.tag_9F928408 = tag_9F928408;
    }

    /**
     * The timeout is kept as text like every other field here, so any numeric reading of it
     * happens wherever the value is consumed.
     */
    public String getTag_LongTapTimeout_9F928127() {
        return tag_LongTapTimeout_9F928127;
    }

    public void setTag_LongTapTimeout_9F928127(String tag_LongTapTimeout_9F928127) {
        this.tag_LongTapTimeout_9F928127 = tag_LongTapTimeout_9F928127;
    }

    public String getTag_9F928158() {
        return tag_9F928158;
    }

    public void setTag_9F928158(String tag_9F928158) {
        this.tag_9F928158 = tag_9F928158;
    }
}
