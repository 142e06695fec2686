/*
 * Holds the reply to a LogRequest as a Response built with the value 101. Only uniqTrxNumber,
 * field 26, lacks isMandatory = false; every other field is marked optional. The request
 * constructor seeds uniqTrxNumber from the request's original transaction number and copies
 * nothing else. The remaining fields are set afterwards through setters, and toString reports all
 * seventeen fields through their getters.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.LogRequest;

public class LogResponse extends Response {

    /**
     * This is the only field here without isMandatory = false, so it takes the annotation's
     * default. It is also the only field the request constructor fills.
     */
    @ASAPField(fieldCode = 26, format = Format.STR)
    private String uniqTrxNumber;

    /**
     * amount is a long and currency an int, though both use Format.INT. Because they are
     * primitives, an unset value reads as 0 rather than null, so 0 cannot be told apart from
     * absent.
     */
    @ASAPField(fieldCode = 0, format = Format.INT, isMandatory = false)
    private long amount;

    @ASAPField(fieldCode = 4, format = Format.INT, isMandatory = false)
    private int currency;

    @ASAPField(fieldCode = 6, format = Format.STR, isMandatory = false)
    private String hostDateTime;

    @ASAPField(fieldCode = 8, format = Format.INT, isMandatory = false)
    private int readType;

    @ASAPField(fieldCode = 10, format = Format.STR, isMandatory = false)
    private String pan;

    @ASAPField(fieldCode = 13, format = Format.STR, isMandatory = false)
    private String authCode;

    @ASAPField(fieldCode = 14, format = Format.STR, isMandatory = false)
    private String refNumber;

    @ASAPField(fieldCode = 21, format = Format.STR, isMandatory = false)
    private String extDeviceDateTime;

    @ASAPField(fieldCode = 27, format = Format.STR, isMandatory = false)
    private String extDeviceId;

    @ASAPField(fieldCode = 28, format = Format.STR, isMandatory = false)
    private String merchantId;

    /**
     * printData and debugData1 below are the two B64 fields; all the others are STR or INT.
     */
    @ASAPField(fieldCode = 90, format = Format.B64, isMandatory = false)
    private String printData;

    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    /**
     * The codes from here on (31, 23, 30, 16) break the ascending order of the codes above, so
     * declaration order is not field-code order.
     */
    @ASAPField(fieldCode = 31, format = Format.STR, isMandatory = false)
    private String acquiringBank;

    @ASAPField(fieldCode = 23, format = Format.STR, isMandatory = false)
    private String serverTrxId;

    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String invoiceNumber;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    public LogResponse() {
        super(101);
    }

    /**
     * Unlike the payment, refund and reconciliation responses, this one fills uniqTrxNumber from
     * getOrigTrxNumber rather than getTrxNumber. It copies no amount or currency.
     */
    public LogResponse(LogRequest request) {
        super(101);

        // With a null request the object matches one from the no-argument constructor: strings are
        // null and numbers are 0.
        if(request == null) return;

        this.uniqTrxNumber = request.getOrigTrxNumber();
    }

    @Override
    public String toString() {
        // Fields print in declaration order, so the out-of-order codes 31, 23, 30 and 16 appear
        // after debugData1.
        return "LogResponse(" +
                "uniqTrxNumber=" + getUniqTrxNumber() +
                ", amount=" + getAmount() +
                ", currency=" + getCurrency() +
                ", hostDateTime=" + getHostDateTime() +
                ", readType=" + getReadType() +
                ", pan=" + getPan() +
                ", authCode=" + getAuthCode() +
                ", refNumber=" + getRefNumber() +
                ", extDeviceDateTime=" + getExtDeviceDateTime() +
                ", extDeviceId=" + getExtDeviceId() +
                ", merchantId=" + getMerchantId() +
                ", printData=" + getPrintData() +
                ", debugData1=" + getDebugData1() +
                ", acquiringBank=" + getAcquiringBank() +
                ", serverTrxId=" + getServerTrxId() +
                ", invoiceNumber=" + getInvoiceNumber() +
                ", token=" + getToken() +
                ")";
    }

    public String getUniqTrxNumber() {
        return uniqTrxNumber;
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

    public String getDebugData1() {
        return debugData1;
    }

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public String getServerTrxId() {
        return serverTrxId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getToken() {
        return token;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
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

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setExtDeviceId(String extDeviceId) {
        this.extDeviceId = extDeviceId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public void setServerTrxId(String serverTrxId) {
        this.serverTrxId = serverTrxId;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
