/*
 * Cancel request whose fields map to protocol field codes through ASAPField, each with a format.
 * isMandatory = false marks the optional fields. The operation code in field 25 is preset to 17
 * and can be changed through its setter. Each deprecated constructor fills its missing trailing
 * arguments with null and delegates to the nine-argument constructor. getDefault is a shortcut
 * that fills only amount, currency, trxNumber, serverTrxId and origInvoiceNumber.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;

public class AuthCancelRequest extends Request {

    /**
     * The type is boxed, so an instance made with the no-argument constructor keeps null until a
     * setter runs.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private Long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private Integer currency;

    /**
     * Set by the initializer, so every constructor starts with 17. No constructor takes it as a
     * parameter.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 17;

    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String trxNumber;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

    /**
     * Field 2000 has format B64, so this string is expected to hold Base64 text.
     */
    @ASAPField(fieldCode = 2000, format = Format.B64, isMandatory = false)
    private String debugData1;

    @ASAPField(fieldCode = 23, format = Format.STR, isMandatory = false)
    private String serverTrxId;

    @ASAPField(fieldCode = 28, format = Format.STR, isMandatory = false)
    private String merchantId;

    @ASAPField(fieldCode = 29, format = Format.STR, isMandatory = false)
    private String origTrxNumber;

    @ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
    private String origInvoiceNumber;

    public AuthCancelRequest() {
    }

    /**
     * Delegates, leaving token, debugData1, serverTrxId, merchantId, origTrxNumber and
     * origInvoiceNumber null.
     */
    @Deprecated
    public AuthCancelRequest(long amount, int currency, String trxNumber) {
        this(amount, currency, trxNumber, null, null, null, null, null, null);
    }

    /**
     * Same as the three-argument form, but also fills token.
     */
    @Deprecated
    public AuthCancelRequest(long amount, int currency, String trxNumber, String token) {
        this(amount, currency, trxNumber, token, null, null, null, null, null);
    }

    /**
     * Also fills debugData1. The four server and original-transaction fields stay null.
     */
    @Deprecated
    public AuthCancelRequest(long amount, int currency, String trxNumber, String token, String debugData1) {
        this(amount, currency, trxNumber, token, debugData1, null, null, null, null);
    }

    /**
     * Fills everything up to merchantId. origTrxNumber and origInvoiceNumber stay null.
     */
    @Deprecated
    public AuthCancelRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId) {
        this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, null, null);
    }

    /**
     * Only origInvoiceNumber is left null.
     */
    @Deprecated
    public AuthCancelRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId, String origTrxNumber) {
        this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, origTrxNumber, null);
    }

    /**
     * Full constructor, and the target of every deprecated overload. The primitive amount and
     * currency are autoboxed into the Long and Integer fields.
     */
    public AuthCancelRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId, String origTrxNumber, String origInvoiceNumber) {
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.serverTrxId = serverTrxId;
        this.merchantId = merchantId;
        this.origTrxNumber = origTrxNumber;
        this.origInvoiceNumber = origInvoiceNumber;
    }

    /**
     * The argument order differs from the constructor's: invoice goes to origInvoiceNumber, not to
     * trxNumber. For example, getDefault(1000, 1, "INV1", "S1", "T1") gives trxNumber "T1",
     * serverTrxId "S1" and origInvoiceNumber "INV1", with token, debugData1, merchantId and
     * origTrxNumber null.
     */
    public static AuthCancelRequest getDefault(long amount, int currency, String invoice, String serverTrxId, String trxNumber) {
        return new AuthCancelRequest(amount, currency
                , trxNumber, null, null, serverTrxId
                , null, null, invoice
        );
    }

    /**
     * Lists all ten fields through their getters, with nulls printed as "null".
     */
    @Override
    public String toString() {
        return "AuthCancelRequest(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", operationCode=" + this.getOperationCode() + ", trxNumber=" + this.getTrxNumber() + ", token=" + this.getToken() + ", debugData1=" + this.getDebugData1() + ", serverTrxId=" + this.getServerTrxId() + ", merchantId=" + this.getMerchantId() + ", origTrxNumber=" + this.getOrigTrxNumber() + ", origInvoiceNumber=" + this.getOrigInvoiceNumber() + ")";
    }

    public Long getAmount() {
        return this.amount;
    }

    public Integer getCurrency() {
        return this.currency;
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public String getTrxNumber() {
        return this.trxNumber;
    }

    public String getToken() {
        return this.token;
    }

    public String getDebugData1() {
        return this.debugData1;
    }

    public String getServerTrxId() {
        return this.serverTrxId;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getOrigTrxNumber() {
        return this.origTrxNumber;
    }

    public String getOrigInvoiceNumber() {
        return this.origInvoiceNumber;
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

    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDebugData1(String debugData1) {
        this.debugData1 = debugData1;
    }

    public void setServerTrxId(String serverTrxId) {
        this.serverTrxId = serverTrxId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setOrigTrxNumber(String origTrxNumber) {
        this.origTrxNumber = origTrxNumber;
    }

    public void setOrigInvoiceNumber(String origInvoiceNumber) {
        this.origInvoiceNumber = origInvoiceNumber;
    }
}
