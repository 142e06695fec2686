/*
 * Maps a card-read command through Gson as thirteen String fields plus a List<Option>. All of them
 * are final except dk. An instance is therefore fixed once the full constructor, Gson or the copy
 * constructor has built it, and setDk is the only change allowed afterwards. Flag-like values stay
 * strings; only the magstripe-error value has a boolean reading.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.entities.Option;

import java.util.List;

public class ReadCardCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("AMT")
    private final String         amount;
    @Expose
    @SerializedName("AMT_OTHER")
    private final String         amountOther;
    @Expose
    @SerializedName("CTLS")
    private final String         ctls;
    @Expose
    @SerializedName("CURR")
    private final String         currency;
    @Expose
    @SerializedName("EMV_TERM_CAPS")
    private final String         emvTermCaps;
    @Expose
    @SerializedName("EMV_TRX_TYPE")
    private final String         emvTrxType;
    @Expose
    @SerializedName("ICC")
    private final String         icc;
    @Expose
    @SerializedName("MAGSTRIPE")
    private final String         magstripe;
    @Expose
    @SerializedName("MANUAL_ENTRY")
    private final String         manualEntry;
    @Expose
    @SerializedName("REFRESH")
    private final String         refresh;
    @Expose
    @SerializedName("DK")
    private       String         dk;
    @Expose
    @SerializedName("FORM_ID")
    private final String         formId;
    @Expose
    @SerializedName("OPTIONS")
    private final List<Option>   options;
    @SerializedName("IGNOR_MAGSTRIPE_ERROR")
    private final String         ignorMagstripeError;

    /**
     * A null source throws at the first field read. Base fields come through super, and the
     * options list is shared with the source, not copied.
     */
    public ReadCardCommandDetails(final ReadCardCommandDetails commandDetails) {
        super(commandDetails);

        this.amount = commandDetails.amount;
        this.amountOther = commandDetails.amountOther;
        this.ctls = commandDetails.ctls;
        this.currency = commandDetails.currency;
        this.emvTermCaps = commandDetails.emvTermCaps;
        this.emvTrxType = commandDetails.emvTrxType;
        this.icc = commandDetails.icc;
        this.magstripe = commandDetails.magstripe;
        this.manualEntry = commandDetails.manualEntry;
        this.dk = commandDetails.dk;
        this.formId = commandDetails.formId;
        this.refresh = commandDetails.refresh;
        this.options = commandDetails.options;
        this.ignorMagstripeError = commandDetails.ignorMagstripeError;
    }

    /**
     * The parameter order differs from the field order: dk comes between emvTermCaps and
     * emvTrxType, so callers must pass arguments in this order. Base fields stay null because no
     * super copy is made.
     */
    public ReadCardCommandDetails(final String amount,
                                  final String amountOther,
                                  final String CTLS,
                                  final String currency,
                                  final String emvTermCaps,
                                  final String dk,
                                  final String emvTrxType,
                                  final String ICC,
                                  final String magstripe,
                                  final String manualEntry,
                                  final String formId,
                                  final String refresh,
                                  final List<Option> options,
                                  final String ignorMagstripe) {
        this.amount = amount;
        this.amountOther = amountOther;
        this.ctls = CTLS;
        this.currency = currency;
        this.emvTermCaps = emvTermCaps;
        this.dk = dk;
        this.emvTrxType = emvTrxType;
        this.icc = ICC;
        this.magstripe = magstripe;
        this.manualEntry = manualEntry;
        this.formId = formId;
        this.refresh = refresh;
        this.options = options;
        this.ignorMagstripeError = ignorMagstripe;
    }

    /**
     * Only the exact string "1" gives true; null, "0" or "true" give false. Calling equals on the
     * literal avoids a NullPointerException when the field is null.
     */
    public boolean isIgnorMagstripeError(){
        return "1".equals(ignorMagstripeError);
    }

    @Override
    public BaseCommandDetails copy() {
        return new ReadCardCommandDetails(this);
    }

    public String getAmount() {
        return this.amount;
    }

    public String getAmountOther() {
        return this.amountOther;
    }

    public String getCtls() {
        return this.ctls;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getEmvTermCaps() {
        return this.emvTermCaps;
    }

    public String getEmvTrxType() {
        return this.emvTrxType;
    }

    public String getIcc() {
        return this.icc;
    }

    public String getMagstripe() {
        return this.magstripe;
    }

    public String getManualEntry() {
        return this.manualEntry;
    }

    public String getRefresh() {
        return this.refresh;
    }

    public String getDk() {
        return this.dk;
    }

    public String getFormId() {
        return this.formId;
    }

    /**
     * Returns the list itself, so changes to it affect this instance and any copy sharing it.
     */
    public List<Option> getOptions() {
        return this.options;
    }

    public String getIgnorMagstripeError() {
        return this.ignorMagstripeError;
    }

    /**
     * dk is the only field that can change after construction.
     */
    public void setDk(final String dk) {
        this.dk = dk;
    }

    /**
     * options is printed with List.toString, and the base fields are left out.
     */
    @Override
    public String toString() {
        return "ReadCardCommandDetails(" +
            "amount=" + this.getAmount() + ", " +
            "amountOther=" + this.getAmountOther() + ", " +
            "CTLS=" + this.getCtls() + ", " +
            "currency=" + this.getCurrency() + ", " +
            "emvTermCaps=" + this.getEmvTermCaps() + ", " +
            "emvTrxType=" + this.getEmvTrxType() + ", " +
            "ICC=" + this.getIcc() + ", " +
            "magstripe=" + this.getMagstripe() + ", " +
            "manualEntry=" + this.getManualEntry() + ", " +
            "refresh=" + this.getRefresh() + ", " +
            "dk=" + this.getDk() + ", " +
            "formId=" + this.getFormId() + ", " +
            "options=" + this.getOptions() + ", " +
            "ignorMagstripeError=" + this.getIgnorMagstripeError() +
            ")";
    }
}
