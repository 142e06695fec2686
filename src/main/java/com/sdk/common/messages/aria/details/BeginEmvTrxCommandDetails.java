/*
 * Can be built in Java code only by copying an existing instance, because the single constructor
 * takes another instance and copy() delegates to it. The duplicate includes the base command id,
 * timeout and target, which are copied by the super call.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parameters to begin an EMV transaction. Amount, currency, transaction type and operation type
 * are final; amount-other, SPIN and DK can be set afterwards. PIN length and mode go to the PIN
 * entry the transaction may ask for.
 */
public class BeginEmvTrxCommandDetails extends BaseCommandDetails {
    /**
     * Every value, the amount included, is kept as the wire string; nothing here parses or checks
     * it.
     */
    @Expose
    @SerializedName("AMT")
    private final String amount;
    @Expose
    @SerializedName("AMT_OTHER")
    private String       amountOther;
    @Expose
    @SerializedName("CURR")
    private final String currency;
    @Expose
    @SerializedName("EMV_TRX_TYPE")
    private final String emvTrxType;
    @Expose
    @SerializedName("OP_TYPE")
    private final String opType;
    @Expose
    @SerializedName("SPIN")
    private String       spin;
    @Expose
    @SerializedName("DK")
    private String       dk;
    @Expose
    @SerializedName("PIN_LEN")
    private String       pinLen;
    @Expose
    @SerializedName("PIN_MODE")
    private String       pinMode;

    /**
     * The source must be non-null: the base constructor tolerates null, but the following lines
     * read the source's fields directly, so null throws NullPointerException.
     */
    public BeginEmvTrxCommandDetails(final BeginEmvTrxCommandDetails commandDetails) {
        super(commandDetails);
        this.amount = commandDetails.amount;
        this.amountOther = commandDetails.amountOther;
        this.currency = commandDetails.currency;
        this.emvTrxType = commandDetails.emvTrxType;
        this.opType = commandDetails.opType;
        this.spin = commandDetails.spin;
        this.dk = commandDetails.dk;
        this.pinLen = commandDetails.pinLen;
        this.pinMode = commandDetails.pinMode;
    }


    /**
     * The result is a new instance with the same field values; the strings themselves are shared,
     * since String is immutable.
     */
    @Override
    public BaseCommandDetails copy() {
        return new BeginEmvTrxCommandDetails(this);
    }

    public String getAmount() {
        return this.amount;
    }

    public String getAmountOther() {
        return this.amountOther;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getEmvTrxType() {
        return this.emvTrxType;
    }

    public String getOpType() {
        return this.opType;
    }

    public String getSpin() {
        return this.spin;
    }

    public String getDk() {
        return this.dk;
    }

    public String getPinLen() {
        return this.pinLen;
    }

    public String getPinMode() {
        return this.pinMode;
    }

    /**
     * amountOther, dk and spin are the only mutable fields; the others are final and fixed when
     * the instance is created.
     */
    public void setAmountOther(final String amountOther) {
        this.amountOther = amountOther;
    }

    public void setDk(final String dk) {
        this.dk = dk;
    }

    public void setSpin(final String spin) {
        this.spin = spin;
    }

    /**
     * Lists every field of this class but none of the base fields.
     */
    @Override
    public String toString() {
        return "BeginEmvTrxCommandDetails(" +
            "amount=" + this.getAmount() + ", " +
            "amountOther=" + this.getAmountOther() + ", " +
            "currency=" + this.getCurrency() + ", " +
            "emvTrxType=" + this.getEmvTrxType() + ", " +
            "opType=" + this.getOpType() + ", " +
            "SPIN=" + this.getSpin() + ", " +
            "dk=" + this.getDk() + ", " +
            "pinLen=" + this.getPinLen() + ", " +
            "pinMode=" + this.getPinMode() +
            ")";
    }


}
