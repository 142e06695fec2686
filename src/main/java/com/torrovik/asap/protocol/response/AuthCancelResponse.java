/*
 * Holds the fields of a response that is either built from an AuthCancelRequest or filled through
 * setters, each field tagged by @ASAPField with a field code and format. The request-based
 * constructor seeds amount, currency, token and the transaction number from the request. All other
 * fields keep their defaults until their setters run. Among the string fields, only extDeviceId
 * and merchantId omit isMandatory = false, so they take the annotation's default for that
 * attribute.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.AuthCancelRequest;

public class AuthCancelResponse extends Response {
    /**
     * Primitive long, so an unset amount reads as 0 rather than null, unlike the boxed amount in
     * VoidRequest.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private int currency;

    /**
     * Filled from the request's trxNumber by the request-based constructor; the name differs, but
     * code 26 is the same code VoidRequest gives its trxNumber.
     */
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    /**
     * No isMandatory attribute, unlike uniqTrxNumber above, and the request-based constructor
     * never fills it.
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
     * printData and debugData1 are the two B64-format fields here; all others are STR or INT.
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

    public AuthCancelResponse() {
        // The no-arg constructor passes 17 to Response, as does the request-based one. The
        // two constructors therefore yield objects that differ only in the copied fields.
        super(17);
    }

    public AuthCancelResponse(AuthCancelRequest request) {
        super(17);
        // A null request is accepted. The object keeps the value 17 from super, and every field
        // stays at its default of 0 or null.
        if (request == null)
            return;
        // Only these four values come from the request; extDeviceId, merchantId and the remaining
        // strings stay null unless a setter fills them.
        this.amount = request.getAmount();
        this.currency = request.getCurrency();
        this.token = request.getToken();
        // The request's trxNumber lands in uniqTrxNumber, not in origTrxNumber, which stays null
        // here.
        this.uniqTrxNumber = request.getTrxNumber();
    }

    @Override
    public String
    toString() {
        // Lists the fields in declaration order through their getters, so null strings print as
        // null and unset numbers as 0.
        return "AuthCancelResponse(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", uniqTrxNumber=" + this.getUniqTrxNumber() + ", extDeviceId=" + this.getExtDeviceId() + ", merchantId=" + this.getMerchantId() + ", token=" + this.getToken() + ", refNumber=" + this.getRefNumber() + ", extDeviceDateTime=" + this.getExtDeviceDateTime() + ", printData=" + this.getPrintData() + ", debugData1=" + this.getDebugData1() + ", serverTrxId=" + this.getServerTrxId() + ", origTrxNumber=" + this.getOrigTrxNumber() + ", acquiringBank=" + this.getAcquiringBank() + ", invoiceNumber=" + this.getInvoiceNumber() + ", authCode=" + this.getAuthCode() + ")";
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
     * Overwrites any value the request-based constructor copied in; the setter stores its argument
     * as given, null included.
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
