/*
 * Holds result fields over the base Response status using only string fields, including a token
 * and paymentSystem, so unlike the sale, refund and void responses it carries no amount or
 * currency. Every field is a plain get/set pair without validation and is null until set. With no
 * toString override, printing it shows only the inherited success, errorReason, errorMessage and
 * opCode.
 */
package com.sdk.common.cashbox.response;

public class ReconciliationResponse extends Response {
    private String respCode;
    private String uniqTrxNumber;
    private String extDeviceId;
    private String merchantId;
    private String trxStatus;
    private String extDeviceDateTime;
    private String printData;
    private String paymentSystem;
    /**
     * Of the response classes shown, only this one has a token; it is stored and returned exactly
     * as given.
     */
    private String token;

    public String getRespCode() {
        return respCode;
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

    public String getTrxStatus() {
        return trxStatus;
    }

    public String getExtDeviceDateTime() {
        return extDeviceDateTime;
    }

    public String getPrintData() {
        return printData;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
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

    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }

    public void setExtDeviceDateTime(String extDeviceDateTime) {
        this.extDeviceDateTime = extDeviceDateTime;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
