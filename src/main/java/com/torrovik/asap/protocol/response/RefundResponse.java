/*
 * Holds the reply to a RefundRequest as a Response built with the value 29. The request
 * constructor copies amount, currency, token and the transaction number, the same four values
 * PaymentResponse copies. The separate origTrxNumber field is left for its setter. Only amount,
 * currency, extDeviceId and merchantId lack isMandatory = false; the other fourteen fields are
 * optional, and toString walks all eighteen fields in declaration order.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.RefundRequest;

public class RefundResponse extends Response {

    @ASAPField(fieldCode = 0, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private int currency;

    /**
     * Field 26 is filled from the request's getTrxNumber. LogResponse instead stores the request's
     * original number in field 26, whereas this class keeps that in origTrxNumber, field 29.
     */
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    /**
     * extDeviceId and merchantId carry no isMandatory = false, but neither constructor sets them,
     * so they stay null until their setters run.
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

    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    @ASAPField(fieldCode = 23, format = Format.STR, isMandatory = false)
    private String serverTrxId;

    /**
     * origTrxNumber is never copied from the request; only setOrigTrxNumber gives it a value.
     */
    @ASAPField(fieldCode = 29, format = Format.STR, isMandatory = false)
    private String origTrxNumber;

    @ASAPField(fieldCode = 31, format = Format.STR, isMandatory = false)
    private String acquiringBank;

    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String invoiceNumber;

    /**
     * hostDateTime, readType, pan and authCode are all optional here, whereas in PaymentResponse
     * the first three lack isMandatory = false.
     */
    @ASAPField(fieldCode = 6, format = Format.STR, isMandatory = false)
    private String hostDateTime;

    /**
     * readType is an int, so when unset it reads as 0, not null, even though the field is
     * optional.
     */
    @ASAPField(fieldCode = 8, format = Format.INT, isMandatory = false)
    private int readType;

    @ASAPField(fieldCode = 10, format = Format.STR, isMandatory = false)
    private String pan;

    @ASAPField(fieldCode = 13, format = Format.STR, isMandatory = false)
    private String authCode;

    public RefundResponse() {
        super(29);
    }

    /**
     * Copies four values from the request. For example, a request with amount 2500 and currency
     * 978 yields getAmount() 2500, getCurrency() 978 and getOrigTrxNumber() null.
     */
    public RefundResponse(RefundRequest request) {
        super(29);

        // A null request leaves the numbers at 0 and every string null, the same as the
        // no-argument constructor.
        if(request == null) return;

        this.amount = request.getAmount();
        this.currency = request.getCurrency();

        this.token = request.getToken();

        this.uniqTrxNumber = request.getTrxNumber();
    }

    @Override
    public String toString() {
        // Prints all eighteen fields in declaration order, which differs from field-code order;
        // null strings show as null and unset numbers as 0.
        return "RefundResponse(" +
                "amount=" + getAmount() +
                ", currency=" + getCurrency() +
                ", uniqTrxNumber=" + getUniqTrxNumber() +
                ", extDeviceId=" + getExtDeviceId() +
                ", merchantId=" + getMerchantId() +
                ", token=" + getToken() +
                ", refNumber=" + getRefNumber() +
                ", extDeviceDateTime=" + getExtDeviceDateTime() +
                ", printData=" + getPrintData() +
                ", debugData1=" + getDebugData1() +
                ", serverTrxId=" + getServerTrxId() +
                ", origTrxNumber=" + getOrigTrxNumber() +
                ", acquiringBank=" + getAcquiringBank() +
                ", invoiceNumber=" + getInvoiceNumber() +
                ", hostDateTime=" + getHostDateTime() +
                ", readType=" + getReadType() +
                ", pan=" + getPan() +
                ", authCode=" + getAuthCode() +
                ")";
    }

    public long getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

    public String getUniqTrxNumber() {
        return uniqTrxNumber;
    }

    public String getExtDeviceId() {
        return extDeviceId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getToken() {
        return token;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getExtDeviceDateTime() {
        return extDeviceDateTime;
    }

    public String getPrintData() {
        return printData;
    }

    public String getDebugData1() {
        return debugData1;
    }

    public String getServerTrxId() {
        return serverTrxId;
    }

    public String getOrigTrxNumber() {
        return origTrxNumber;
    }

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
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

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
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

    public void setHostDateTime(String hostDateTime) {
        this.hostDateTime = hostDateTime;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
