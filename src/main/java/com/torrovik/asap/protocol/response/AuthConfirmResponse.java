/*
 * Holds the fields of a response that is either built from an AuthConfirmRequest or filled through
 * setters. It has the same fields, field codes and formats as AuthCancelResponse; only the number
 * handed to Response differs. The request-based constructor copies amount, currency, token and the
 * request's trxNumber. Every other field keeps its default of null until its setter is called.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.AuthConfirmRequest;

public class AuthConfirmResponse extends Response {

    /**
     * Primitive long, so it reads 0 when nothing has set it.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private int currency;

    /**
     * Receives the request's trxNumber in the request-based constructor; code 26 matches the code
     * VoidRequest uses for trxNumber.
     */
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    /**
     * extDeviceId and merchantId are the only string fields here without isMandatory = false, and
     * the request-based constructor leaves both null.
     */
    @ASAPField(fieldCode = 27, format = Format.STR)
    private String extDeviceId;

    @ASAPField(fieldCode = 28, format = Format.STR)
    private String merchantId;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    @ASAPField(fieldCode = 14, format = Format.STR, isMandatory = false)
    private String refNumber;

    @ASAPField(fieldCode = 21, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    /**
     * printData and debugData1 are the only B64-format fields; the rest are STR or INT.
     */
    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    @ASAPField(fieldCode = 23, format = Format.STR, isMandatory = false)
    private String serverTrxId;

    @ASAPField(fieldCode = 29, format = Format.STR, isMandatory = false)
    private String origTrxNumber;

    @ASAPField(fieldCode = 31, format = Format.STR, isMandatory = false)
    private String acquiringBank;

    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String invoiceNumber;

    @ASAPField(fieldCode = 13, format = Format.STR, isMandatory = false)
    private String authCode;

    public AuthConfirmResponse() {
        // The no-arg constructor passes 16 to Response, as does the request-based one.
        super(16);
    }

    public AuthConfirmResponse(
        AuthConfirmRequest request
    ) {
        super(16);
        // A null request is accepted. The object keeps the value 16 from super, and every field
        // stays at its default of 0 or null.
        if (request == null)
            return;

        // Four values are copied; origTrxNumber, invoiceNumber, authCode and the other strings are
        // left for the setters.
        this.amount = request.getAmount();
        this.currency = request.getCurrency();
        this.token = request.getToken();
        // The request's trxNumber goes into uniqTrxNumber rather than origTrxNumber.
        this.uniqTrxNumber = request.getTrxNumber();
    }

    @Override
    public String toString() {
        // Prints every field in declaration order via its getter, so null strings show as null and
        // unset numbers as 0.
        return "AuthConfirmResponse(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", uniqTrxNumber=" + this.getUniqTrxNumber() + ", extDeviceId=" + this.getExtDeviceId() + ", merchantId=" + this.getMerchantId() + ", token=" + this.getToken() + ", refNumber=" + this.getRefNumber() + ", extDeviceDateTime=" + this.getExtDeviceDateTime() + ", printData=" + this.getPrintData() + ", debugData1=" + this.getDebugData1() + ", serverTrxId=" + this.getServerTrxId() + ", origTrxNumber=" + this.getOrigTrxNumber() + ", acquiringBank=" + this.getAcquiringBank() + ", invoiceNumber=" + this.getInvoiceNumber() + ", authCode=" + this.getAuthCode() + ")";
    }

    public long getAmount() {
        return this.amount;
    }

    public int getCurrency() {
        return this.currency;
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

    public String getOrigTrxNumber() {
        return this.origTrxNumber;
    }

    public String getAcquiringBank() {
        return this.acquiringBank;
    }

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    /**
     * Replaces whatever the request-based constructor copied from the request's trxNumber.
     */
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

    public void setOrigTrxNumber(String origTrxNumber) {
        this.origTrxNumber = origTrxNumber;
    }

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

}
