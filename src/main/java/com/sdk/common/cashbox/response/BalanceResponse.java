/*
 * Holds the fields of a balance result on top of the shared status in Response: a long amount, an
 * int currency code, and string status, identifier, timestamp, print and payment-system values,
 * each reached through a plain getter and setter pair. There is no toString override here, so
 * printing an instance shows only the inherited success, errorReason, errorMessage and opCode.
 */
package com.sdk.common.cashbox.response;

public class BalanceResponse extends Response {

    /**
     * Kept as a long and starts at 0, so an amount that was never set reads back as 0 rather than
     * null.
     */
    private long amount;
    private int currency;
    private String respCode;
    private String trxStatus;
    private String uuid;
    private String extDeviceDateTime;
    private String printData;
    private String paymentSystem;

    public long getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

    public String getRespCode() {
        return respCode;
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

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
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

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }
}
