/*
 * Holds a sale result on top of the base Response status and is the widest of these types: a long
 * amount, an int currency and an int readType, plus strings for timestamps, card data, codes,
 * identifiers, print text and signVerify. Every field sits behind an unchecked getter and setter,
 * so values come back exactly as stored, with null for unset strings and 0 for unset numbers. It
 * carries authCode and refNumber but no approvalCode. It has no toString override, so printing it
 * shows only success, errorReason, errorMessage and opCode.
 */
package com.sdk.common.cashbox.response;

public class SaleResponse extends Response {
    /**
     * A long, so values beyond the int range fit; it is 0 until set.
     */
    private long amount;

    private int currency;
    private String hostDateTime;
    /**
     * Plain int with no range check; an unset value reads as 0, the same as an explicitly set 0.
     */
    private int readType;
    private String pan;
    private String respCode;
    private String uniqTrxNumber;
    private String extDeviceId;
    private String merchantId;
    private String trxStatus;
    /**
     * Reached through getUUID and setUUID, not getUuid or setUuid.
     */
    private String uuid;
    private String authCode;
    private String refNumber;
    private String extDeviceDateTime;
    private String printData;
    private String expDate;
    private String cardHolderName;
    /**
     * Kept as a string and returned unparsed; nothing in this class interprets it.
     */
    private String signVerify;
    private String paymentSystem;
    private String issuerName;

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

    /**
     * Returned exactly as stored; nothing in this class formats or alters it.
     */
    public String getPan() {
        return pan;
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

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getSignVerify() {
        return signVerify;
    }

    public void setSignVerify(String signVerify) {
        this.signVerify = signVerify;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public void setPaymentSystem(String paymentSystem) { this.paymentSystem = paymentSystem; }


    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(final String issuerName) {
        this.issuerName = issuerName;
    }
}
