/*
 * Holds a transaction record on top of the base Response status: string identifiers, timestamps
 * and codes, plus a long amount and int currency and readType. Each field sits behind its own
 * getter and setter with no checks, so unset strings stay null and unset numbers stay 0. Its
 * toString builds one line from all fourteen own fields by calling the getters, and leaves out the
 * inherited success, error and opCode values.
 */
package com.sdk.common.cashbox.response;

public class LogResponse extends Response {

    private String uniqTrxNumber;
    private String trxStatus;
    /**
     * Stored as a long; when unset it reads as 0, and toString then prints amount=0.
     */
    private long amount;
    private int currency;
    private String hostDateTime;
    /**
     * Plain int with no range check; it is 0 when never set, which looks the same as an explicit
     * 0.
     */
    private int readType;
    private String pan;
    private String authCode;
    private String refNumber;
    private String respCode;
    private String extDeviceDateTime;
    private String extDeviceId;
    private String merchantId;
    /**
     * Free text stored and returned as given; toString places it last.
     */
    private String printData;

    public String getUniqTrxNumber() {
        return uniqTrxNumber;
    }

    public String getTrxStatus() {
        return trxStatus;
    }

    public long getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

    public String getHostDateTime() {
        return hostDateTime;
    }

    public int getReadType() {
        return readType;
    }

    public String getPan() {
        return pan;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getExtDeviceDateTime() {
        return extDeviceDateTime;
    }

    public String getExtDeviceId() {
        return extDeviceId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPrintData() {
        return printData;
    }

    public void setUniqTrxNumber(final String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setTrxStatus(final String trxStatus) {
        this.trxStatus = trxStatus;
    }

    public void setAmount(final long amount) {
        this.amount = amount;
    }

    public void setCurrency(final int currency) {
        this.currency = currency;
    }

    public void setHostDateTime(final String hostDateTime) {
        this.hostDateTime = hostDateTime;
    }

    public void setReadType(final int readType) {
        this.readType = readType;
    }

    public void setPan(final String pan) {
        this.pan = pan;
    }

    public void setAuthCode(final String authCode) {
        this.authCode = authCode;
    }

    public void setRefNumber(final String refNumber) {
        this.refNumber = refNumber;
    }

    public void setRespCode(final String respCode) {
        this.respCode = respCode;
    }

    public void setExtDeviceDateTime(final String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setExtDeviceId(final String extDeviceId) {
        this.extDeviceId = extDeviceId;
    }

    public void setMerchantId(final String merchantId) {
        this.merchantId = merchantId;
    }

    public void setPrintData(final String printData) {
        this.printData = printData;
    }

    /**
     * Does not call super.toString, so success, errorReason, errorMessage and opCode are absent
     * from the output. Because it goes through the getters, changing a getter also changes this
     * text, and null strings print as the word null.
     */
    @Override
    public String toString() {
        return "LogResponse(uniqTrxNumber=" + getUniqTrxNumber() + ", trxStatus=" + getTrxStatus() + ", amount=" + getAmount() + ", currency=" + getCurrency() + ", hostDateTime=" + getHostDateTime() + ", readType=" + getReadType() + ", pan=" + getPan() + ", authCode=" + getAuthCode() + ", refNumber=" + getRefNumber() + ", respCode=" + getRespCode() + ", extDeviceDateTime=" + getExtDeviceDateTime() + ", extDeviceId=" + getExtDeviceId() + ", merchantId=" + getMerchantId() + ", printData=" + getPrintData() + ")";
    }
}
