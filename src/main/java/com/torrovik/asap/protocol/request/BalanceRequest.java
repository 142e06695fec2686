/*
 * Balance request holding currency, the operation code preset to 13 in field 25, and optional
 * token, trxNumber, debug and merchant fields. It has no amount field. Each field carries its
 * protocol code and format through ASAPField. The deprecated constructors delegate to the
 * five-argument one. getDefault fills only currency and trxNumber.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;

public class BalanceRequest extends Request {

    /**
     * Boxed, so it stays null after the no-argument constructor until setCurrency runs.
     */
    @ASAPField(fieldCode = 4, format = Format.INT)
    private Integer currency;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    /**
     * Every constructor keeps the initializer's 13, since none takes an operation code.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 13;

    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String trxNumber;

    /**
     * Format B64 on field 2000 means this string should hold Base64 text.
     */
    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    @ASAPField(fieldCode = 28, format = Format.STR, isMandatory = false)
    private String merchantId;

    public BalanceRequest() {
    }

    /**
     * Delegates with trxNumber, debugData1 and merchantId null.
     */
    @Deprecated
    public BalanceRequest(int currency, String token) {
        this(currency, token, null, null, null);
    }

    /**
     * Delegates with merchantId null, then assigns the four given fields again with the same
     * values.
     */
    @Deprecated
    public BalanceRequest(int currency, String token, String trxNumber, String debugData1) {
        this(currency, token, trxNumber, debugData1, null);
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
    }

    /**
     * Full constructor. The primitive currency is autoboxed into the Integer field.
     */
    public BalanceRequest(int currency, String token, String trxNumber, String debugData1, String merchantId) {
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }

    /**
     * token, debugData1 and merchantId are null. For example, getDefault(1, "T5") sets only
     * currency 1 and trxNumber "T5".
     */
    public static BalanceRequest getDefault(int currency, String trxNumber) {
        return new BalanceRequest(currency, null, trxNumber, null, null);
    }

    /**
     * Prints all six fields through their getters, showing unset values as "null".
     */
    @Override
    public String toString() {
        return "BalanceRequest(currency=" + this.getCurrency() + ", token=" + this.getToken() + ", operationCode=" + this.getOperationCode() + ", trxNumber=" + this.getTrxNumber() + ", debugData1=" + this.getDebugData1() + ", merchantId=" + this.getMerchantId() + ")";
    }

    public Integer getCurrency() {
        return this.currency;
    }

    public String getToken() {
        return this.token;
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public String getTrxNumber() {
        return this.trxNumber;
    }

    public String getDebugData1() {
        return this.debugData1;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
