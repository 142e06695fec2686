/*
 * Holds the values of a void operation, each field tagged by @ASAPField with a numeric field code,
 * a format and, for most strings, isMandatory = false. An object can come from the nine-argument
 * constructor or from one of the deprecated shorter constructors, which forward to it with
 * trailing nulls. It can also come from the getDefault factory, or from the no-argument
 * constructor followed by setters. operationCode gets 4 from its initializer, and within this
 * class only setOperationCode changes it.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;

public class VoidRequest extends Request {

    /**
     * Boxed Long rather than long, so after the no-argument constructor this reads null until
     * setAmount is called, while every other constructor stores the unboxed argument.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private Long amount;

    /**
     * Boxed like amount: null after the no-argument constructor, the given int otherwise.
     */
    @ASAPField(fieldCode = 4, format = Format.INT)
    private Integer currency;

    /**
     * No constructor assigns this field, so every object starts with 4 from this initializer.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 4;

    @ASAPField(fieldCode = 26, format = Format.STR, isMandatory = false)
    private String trxNumber;

    @ASAPField(fieldCode = 16, format = Format.STR, isMandatory = false)
    private String token;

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

    /**
     * Leaves every field null except operationCode, which keeps 4, so all other values come from
     * the setters.
     */
    public VoidRequest() {

    }

    /**
     * The deprecated constructors differ only in how many leading arguments they take; each passes
     * them unchanged to the nine-argument constructor and fills the rest with null.
     */
    @Deprecated
    public VoidRequest(long amount, int currency, String token) {
        this(amount, currency, null, token, null, null, null, null, null);
    }

    @Deprecated
    public VoidRequest(long amount, int currency, String trxNumber, String token) {
        this(amount, currency, trxNumber, token, null, null, null, null, null);
    }

    @Deprecated
    public VoidRequest(long amount, int currency, String trxNumber, String token, String debugData1) {
        this(amount, currency, trxNumber, token, debugData1, null, null, null, null);
    }

    @Deprecated
    public VoidRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId) {
        this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, null, null);
    }

    @Deprecated
    public VoidRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId, String origTrxNumber) {
        this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, origTrxNumber, null);
    }

    /**
     * Stores every argument as given, with no checks, and never touches operationCode.
     */
    public VoidRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId, String origTrxNumber, String origInvoiceNumber) {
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
     * Parameter order differs from the constructor: origInvoiceNumber comes before trxNumber here
     * but is the last constructor argument. For example getDefault(1500, 978, "INV-9", "T-42")
     * gives amount 1500, currency 978, trxNumber "T-42", origInvoiceNumber "INV-9" and null for
     * token and every other string.
     */
    public static VoidRequest getDefault(long amount, int currency, String origInvoiceNumber, String trxNumber) {
        return new VoidRequest(amount, currency, trxNumber, null, null, null, null, null, origInvoiceNumber);
    }

    @Override
    public String toString() {
        // Reads every field through its getter, so a null field prints as the text null.
        return "VoidRequest(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", operationCode=" + this.getOperationCode() + ", trxNumber=" + this.getTrxNumber() + ", token=" + this.getToken() + ", debugData1=" + this.getDebugData1() + ", serverTrxId=" + this.getServerTrxId() + ", merchantId=" + this.getMerchantId() + ", origTrxNumber=" + this.getOrigTrxNumber() + ", origInvoiceNumber=" + this.getOrigInvoiceNumber() + ")";
    }

    /**
     * May return null after the no-argument constructor or setAmount(null); unboxing that result
     * to long throws NullPointerException.
     */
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
