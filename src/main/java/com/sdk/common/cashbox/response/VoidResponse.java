/*
 * Holds a void result on top of the base Response status: a long amount and an int currency code,
 * plus strings for codes, identifiers, card data, timestamps and print text. Each field has a
 * plain getter and setter, so unset strings read as null and unset numbers as 0. Among the
 * responses here that carry an amount, it is the only one with both refNumber and approvalCode.
 * Its toString prints all sixteen own fields via their getters, including issuerName, whose
 * accessors are declared after it.
 */
package com.sdk.common.cashbox.response;

public class VoidResponse extends Response {

    private long amount;
    private int currency;
    private String respCode;
    private String uniqTrxNumber;
    private String extDeviceId;
    private String merchantId;
    private String trxStatus;
    /**
     * Accessed as getUUID and setUUID; toString labels it uuid=.
     */
    private String uuid;
    /**
     * Absent from RefundResponse; here it sits beside approvalCode, and both appear in toString.
     */
    private String refNumber;
    private String extDeviceDateTime;
    private String printData;
    private String expDate;
    private String approvalCode;
    private String cardHolderName;
    private String paymentSystem;
    private String issuerName;

    public long getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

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

    public String getRefNumber() {
        return refNumber;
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

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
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

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }

    /**
     * Builds the text from getters rather than fields and does not call super.toString, so
     * success, errorReason, errorMessage and opCode never appear. With nothing set, it prints
     * amount=0, currency=0 and null for every string field.
     */
    @Override
    public String toString() {
        return "VoidResponse(amount=" + getAmount() + ", currency=" + getCurrency() + ", respCode=" + getRespCode() + ", uniqTrxNumber=" + getUniqTrxNumber() + ", extDeviceId=" + getExtDeviceId() + ", merchantId=" + getMerchantId() + ", trxStatus=" + getTrxStatus() + ", uuid=" + getUUID() + ", refNumber=" + getRefNumber() + ", extDeviceDateTime=" + getExtDeviceDateTime() + ", printData=" + getPrintData() + ", expDate=" + getExpDate() + ", approvalCode=" + getApprovalCode() + ", cardHolderName=" + getCardHolderName() + ", paymentSystem=" + getPaymentSystem() + ", issuerName=" + getIssuerName() + ")";
    }

    /**
     * Declared after toString but still used by it, so it is the last value printed, as
     * issuerName=.
     */
    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(final String issuerName) {
        this.issuerName = issuerName;
    }
}
