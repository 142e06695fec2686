/*
 * Authorisation request with a mandatory amount, currency and operation code, plus optional token,
 * trxNumber, debug and merchant fields. Each field is tagged with its protocol code and format
 * through ASAPField. The operation code in field 25 is preset to 15. The deprecated constructors
 * delegate to the six-argument one. getDefault places its single string argument in trxNumber and
 * leaves token null.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;

public class AuthorisationRequest extends Request {

    /**
     * Boxed, so it stays null when the no-argument constructor is used and no setter follows.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private Long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private Integer currency;

    /**
     * Set by the initializer, so every constructor yields 15. The setter can still change it.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 15;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String trxNumber;

    /**
     * Field 2000 has format B64, so this string is expected to be Base64 text.
     */
    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    @ASAPField(fieldCode = 28, format = Format.STR, isMandatory = false)
    private String merchantId;

    public AuthorisationRequest() {
    }
    /**
     * Delegates with trxNumber, debugData1 and merchantId null, then assigns amount, currency and
     * token again with the same values.
     */
    @Deprecated
    public AuthorisationRequest(long amount, int currency, String token) {
        this(amount, currency, token, null, null, null);
        this.amount = amount;
        this.currency = currency;
        this.token = token;
    }
    /**
     * Delegates with merchantId null, then assigns the five given fields again with the same
     * values.
     */
    @Deprecated
    public AuthorisationRequest(long amount, int currency, String token, String trxNumber, String debugData1) {
        this(amount, currency, token, trxNumber, debugData1, null);
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
    }

    /**
     * Target of both deprecated constructors. The primitive amount and currency are autoboxed into
     * the Long and Integer fields.
     */
    public AuthorisationRequest(long amount, int currency, String token, String trxNumber, String debugData1, String merchantId) {
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }

    /**
     * The parameter named token is stored as trxNumber, and token itself stays null, as the inline
     * comments mark. For example, getDefault(500, 1, "ABC") gives token null and trxNumber "ABC".
     */
    public static AuthorisationRequest getDefault(long amount, int currency, String token) {
        return new AuthorisationRequest(amount, currency, null/*token*/
                , token/*trxNumber*/, null, null);
    }

    public Long getAmount() {
        return this.amount;
    }

    /**
     * Lists the seven fields through their getters, with nulls printed as "null".
     */
    @Override
    public String toString() {
        return "AuthorisationRequest(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", operationCode=" + this.getOperationCode() + ", token=" + this.getToken() + ", trxNumber=" + this.getTrxNumber() + ", debugData1=" + this.getDebugData1() + ", merchantId=" + this.getMerchantId() + ")";
    }

    public Integer getCurrency() {
        return this.currency;
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public String getToken() {
        return this.token;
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

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public void setToken(String token) {
        this.token = token;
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
