/*
 * Holds the fields of a response that is either built from an AuthorisationRequest or filled
 * through setters. Beside the amount, currency, token and transaction number that the
 * request-based constructor copies, it carries hostDateTime, readType and pan. Those three, along
 * with extDeviceId and merchantId, are the fields other than amount and currency that omit
 * isMandatory = false. Unlike AuthCancelResponse and AuthConfirmResponse, it has no origTrxNumber
 * field. Every field the constructor does not copy stays at 0 or null until its setter runs.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.AuthorisationRequest;

public class AuthorisationResponse extends Response {

    /**
     * Primitive long, so an unset amount reads 0 rather than null.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private int currency;

    /**
     * Mandatory by the annotation's default but never set by either constructor; only
     * setHostDateTime fills it within this class.
     */
    @ASAPField(fieldCode = 6, format = Format.STR)
    private String hostDateTime;

    /**
     * Primitive int, so it reads 0 until setReadType is called; neither constructor sets it.
     */
    @ASAPField(fieldCode = 8, format = Format.INT)
    private int readType;

    /**
     * Not taken from the request; within this class only setPan assigns it.
     */
    @ASAPField(fieldCode = 10, format = Format.STR)
    private String pan;

    /**
     * Receives the request's trxNumber; code 26 is the same code VoidRequest gives trxNumber.
     */
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    @ASAPField(fieldCode = 27, format = Format.STR)
    private String extDeviceId;

    @ASAPField(fieldCode = 28, format = Format.STR)
    private String merchantId;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    /**
     * authCode sits with the other optional strings here, declared between token and refNumber.
     */
    @ASAPField(fieldCode = 13, format = Format.STR, isMandatory = false)
    private String authCode;

    @ASAPField(fieldCode = 14, format = Format.STR, isMandatory = false)
    private String refNumber;

    @ASAPField(fieldCode = 21, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    /**
     * printData and debugData1 are the two B64-format fields; all others are STR or INT.
     */
    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    @ASAPField(fieldCode = 23, format = Format.STR, isMandatory = false)
    private String serverTrxId;

    @ASAPField(fieldCode = 31, format = Format.STR, isMandatory = false)
    private String acquiringBank;

    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String invoiceNumber;

    public AuthorisationResponse() {
        // The no-arg constructor passes 15 to Response, as does the request-based one.
        super(15);
    }

    public AuthorisationResponse(
            AuthorisationRequest request) {
        super(15);
        // A null request leaves amount and currency at 0 and all String fields null, while super
        // has still received 15.
        if (request == null) {
            return;
        }
        // Only amount, currency, token and the transaction number are copied; hostDateTime,
        // readType, pan and the rest keep their defaults.
        this.amount = request.getAmount();
        this.currency = request.getCurrency();
        this.token = request.getToken();
        // The request's trxNumber is stored as uniqTrxNumber.
        this.uniqTrxNumber = request.getTrxNumber();
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order through its getter, so null strings show
        // as null and readType shows 0 when unset.
        return "AuthorisationResponse(" +
               "amount=" + this.getAmount() +
               ", currency=" + this.getCurrency() +
               ", hostDateTime=" + this.getHostDateTime() +
               ", readType=" + this.getReadType() +
               ", pan=" + this.getPan() +
               ", uniqTrxNumber=" + this.getUniqTrxNumber() +
               ", extDeviceId=" + this.getExtDeviceId() +
               ", merchantId=" + this.getMerchantId() +
               ", token=" + this.getToken() +
               ", authCode=" + this.getAuthCode() +
               ", refNumber=" + this.getRefNumber() +
               ", extDeviceDateTime=" + this.getExtDeviceDateTime() +
               ", printData=" + this.getPrintData() +
               ", debugData1=" + this.getDebugData1() +
               ", serverTrxId=" + this.getServerTrxId() +
               ", acquiringBank=" + this.getAcquiringBank() +
               ", invoiceNumber=" + this.getInvoiceNumber() +
               ")";
    }

    public long getAmount() {
        return this.amount;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getHostDateTime() {
        return this.hostDateTime;
    }

    public int getReadType() {
        return this.readType;
    }

    public String getPan() {
        return this.pan;
    }

    public String getUniqTrxNumber() {
        return this.uniqTrxNumber;
    }

    public String getExtDeviceId() {
        return this.extDeviceId;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getToken() {
        return this.token;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public String getRefNumber() {
        return this.refNumber;
    }

    public String getExtDeviceDateTime() {
        return this.extDeviceDateTime;
    }

    public String getPrintData() {
        return this.printData;
    }

    public String getDebugData1() {
        return this.debugData1;
    }

    public String getServerTrxId() {
        return this.serverTrxId;
    }

    public String getAcquiringBank() {
        return this.acquiringBank;
    }

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setHostDateTime(String hostDateTime) {
        this.hostDateTime = hostDateTime;
    }

    /**
     * Stores the value as given; no range is checked.
     */
    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    public void setExtDeviceId(String extDeviceId) {
        this.extDeviceId = extDeviceId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }

    public void setServerTrxId(String serverTrxId) {
        this.serverTrxId = serverTrxId;
    }

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

}
