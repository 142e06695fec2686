/*
 * Holds the reply to a PaymentRequest as a Response built with the value 61. The request
 * constructor copies amount, currency, token and the transaction number. Host date-time, read
 * type, PAN, device and merchant ids and the other optional fields are left for setters. Seven
 * fields (amount, currency, hostDateTime, readType, pan, extDeviceId, merchantId) carry no
 * isMandatory = false, while the other ten are marked optional.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.PaymentRequest;

public class PaymentResponse extends Response {

    @ASAPField(fieldCode = 0, format = Format.INT)
    private long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private int currency;

    /**
     * hostDateTime lacks isMandatory = false but neither constructor sets it, so it stays null
     * until setHostDateTime runs. extDeviceId and merchantId behave the same way.
     */
    @ASAPField(fieldCode = 6, format = Format.STR)
    private String hostDateTime;

    @ASAPField(fieldCode = 8, format = Format.INT)
    private int readType;

    @ASAPField(fieldCode = 10, format = Format.STR)
    private String pan;

    /**
     * Field 26 is marked optional here, yet the request constructor always copies getTrxNumber
     * into it when a request is given.
     */
    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String uniqTrxNumber;

    @ASAPField(fieldCode = 27, format = Format.STR)
    private String extDeviceId;

    @ASAPField(fieldCode = 28, format = Format.STR)
    private String merchantId;

    /**
     * token, field 16, is copied straight from the request, so the response carries whatever token
     * the request held, null included.
     */
    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    @ASAPField(fieldCode = 13, format = Format.STR, isMandatory = false)
    private String authCode;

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

    @ASAPField(fieldCode = 31, format = Format.STR, isMandatory = false)
    private String acquiringBank;

    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String invoiceNumber;

    public PaymentResponse() {
        super(61);
    }

    /**
     * Copies four values and leaves every other field at its Java default until a setter runs. For
     * example, a request with amount 1500 and currency 840 yields getAmount() 1500, getCurrency()
     * 840 and getReadType() 0.
     */
    public PaymentResponse(PaymentRequest request) {
        super(61);

        // A null request leaves amount and currency at 0 and token and uniqTrxNumber null, the
        // same as the no-argument constructor.
        if(request == null) return;

        this.amount = request.getAmount();
        this.currency = request.getCurrency();

        this.token = request.getToken();

        this.uniqTrxNumber = request.getTrxNumber();
    }

    @Override
    public String toString() {
        // Prints every field through its getter in declaration order; null strings appear as null
        // and unset numbers as 0.
        return "PaymentResponse(" +
                "amount=" + getAmount() +
                ", currency=" + getCurrency() +
                ", hostDateTime=" + getHostDateTime() +
                ", readType=" + getReadType() +
                ", pan=" + getPan() +
                ", uniqTrxNumber=" + getUniqTrxNumber() +
                ", extDeviceId=" + getExtDeviceId() +
                ", merchantId=" + getMerchantId() +
                ", token=" + getToken() +
                ", authCode=" + getAuthCode() +
                ", refNumber=" + getRefNumber() +
                ", extDeviceDateTime=" + getExtDeviceDateTime() +
                ", printData=" + getPrintData() +
                ", debugData1=" + getDebugData1() +
                ", serverTrxId=" + getServerTrxId() +
                ", acquiringBank=" + getAcquiringBank() +
                ", invoiceNumber=" + getInvoiceNumber() +
                ")";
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

    public String getAuthCode() {
        return authCode;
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

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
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
