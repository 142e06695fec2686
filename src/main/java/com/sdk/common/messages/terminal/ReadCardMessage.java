/*
 * Holds card-read results as strings. Sixteen fields are Gson-mapped, such as AID, AIP, masked PAN
 * and EMV dump, and five more carry no annotations: pan, encryptedPan, encryptedExpDate,
 * cardHolderName and formattedAmount. getReadCardMessageSetVars() turns sixteen of the fields into
 * RC_-prefixed SetVar entries and skips nulls. The copy constructor copies all twenty-one fields,
 * and copy() uses it to keep the ReadCardMessage type.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.cardterminal.data.CommandAction;

import java.util.ArrayList;
import java.util.List;

public class ReadCardMessage extends TerminalMessage {
    @Expose
    @SerializedName("FORM_FACTOR")
    private String formFactor;

    /**
     * The getter and setter are getAID and setAID, but Gson reads the field itself, so the JSON
     * key comes from this annotation.
     */
    @Expose
    @SerializedName("AID")
    private String AID;

    @Expose
    @SerializedName("AIP")
    private String AIP;

    @Expose
    @SerializedName("APP_LABEL")
    private String appLabel;

    /**
     * Exported to the SetVar list as RC_C_CNTRY; the currency field under C_CURR below is not
     * exported.
     */
    @Expose
    @SerializedName("C_CNTRY")
    private String country;

    /**
     * Never added to the SetVar list; the separately exposed addCardDataEncrypted field is.
     */
    @Expose
    @SerializedName("ENCRYPTED_CARD_DATA")
    private String encryptedCardData;

    @Expose
    @SerializedName("ENTRY_MODE")
    private String entryMode;

    @Expose
    @SerializedName("PAN_MASKED")
    private String panMasked;

    @Expose
    @SerializedName("PAN_SN")
    private String panSn;

    @Expose
    @SerializedName("EXP_DATE")
    private String expDate;

    /**
     * ATC, currency, appPrefName and issuerCodeTableIndex travel in JSON and in toString() but are
     * not turned into SetVars.
     */
    @Expose
    @SerializedName("ATC")
    private String ATC;

    @Expose
    @SerializedName("C_CURR")
    private String currency;

    @Expose
    @SerializedName("APP_PREF_NAME")
    private String appPrefName;

    @Expose
    @SerializedName("ISSUER_CODE_TABLE_INDEX")
    private String issuerCodeTableIndex;

    /**
     * The JSON key already carries the RC_ prefix and matches the SetVar name used for this field.
     */
    @Expose
    @SerializedName("RC_ADD_CARD_DATA_ENCRYPTED")
    private String addCardDataEncrypted;

    @Expose
    @SerializedName("EMV_DUMP")
    private String emvDump;

    /**
     * These five fields have no Gson annotations, so a Gson built with
     * excludeFieldsWithoutExposeAnnotation() leaves them out. The copy constructor, toString() and
     * the SetVar list all include them.
     */
    private String pan;
    private String encryptedPan;
    private String encryptedExpDate;
    private String cardHolderName;
    private String formattedAmount;

    public ReadCardMessage(ReadCardMessage d) {
        super(d);
        // A null source leaves all fields null after super(d).
        if (d == null) {
            return;
        }
        // Strings are immutable, so assigning the references gives the copy values that cannot
        // change under it.
        this.AID = d.AID;
        this.AIP = d.AIP;
        this.appLabel = d.appLabel;
        this.country = d.country;
        this.encryptedCardData = d.encryptedCardData;
        this.entryMode = d.entryMode;
        this.panMasked = d.panMasked;
        this.panSn = d.panSn;
        this.expDate = d.expDate;
        this.encryptedExpDate = d.encryptedExpDate;
        this.ATC = d.ATC;
        this.currency = d.currency;
        this.formFactor = d.formFactor;
        this.appPrefName = d.appPrefName;
        this.issuerCodeTableIndex = d.issuerCodeTableIndex;
        this.pan = d.pan;
        this.encryptedPan = d.encryptedPan;
        this.cardHolderName = d.cardHolderName;
        this.addCardDataEncrypted = d.addCardDataEncrypted;
        this.emvDump = d.emvDump;
        this.formattedAmount = d.formattedAmount;
    }

    public ReadCardMessage() {
    }

    /**
     * Returns a fresh list in fixed order, one SetVar per non-null field, so a message with
     * nothing set yields an empty list. Example: AID A1 and panMasked 1234****, with everything
     * else null, gives [RC_AID=A1, RC_PAN_MASKED=1234****].
     */
    public List<CommandAction.SetVar> getReadCardMessageSetVars() {
        final List<CommandAction.SetVar> result = new ArrayList<>();
        // Only null is filtered out; an empty string passes the check and is emitted with an empty
        // value.
        if (getAID() != null) {

            result.add(new CommandAction.SetVar("RC_AID", getAID()));
        }
        if (getAIP() != null) {

            result.add(new CommandAction.SetVar("RC_AIP", getAIP()));
        }
        if (getAppLabel() != null) {

            result.add(new CommandAction.SetVar("RC_APP_LABEL", getAppLabel()));
        }
        if (getCountry() != null) {

            result.add(new CommandAction.SetVar("RC_C_CNTRY", getCountry()));
        }
        // Entries follow this if-chain rather than the order the fields are declared in, so
        // formFactor is added after entryMode.
        if (getEntryMode() != null) {

            result.add(new CommandAction.SetVar("RC_ENTRY_MODE", getEntryMode()));
        }
        if (getFormFactor() != null) {

            result.add(new CommandAction.SetVar("RC_FORM_FACTOR", getFormFactor()));
        }
        if (getPanMasked() != null) {

            result.add(new CommandAction.SetVar("RC_PAN_MASKED", getPanMasked()));
        }
        if (getPanSn() != null) {

            result.add(new CommandAction.SetVar("RC_PAN_SN", getPanSn()));
        }
        if (getExpDate() != null) {

            result.add(new CommandAction.SetVar("RC_EXP_DATE", getExpDate()));
        }
        // This entry and the next four come from the unannotated fields, which setters or copying
        // fill when Gson requires @Expose.
        if (getPan() != null) {

            result.add(new CommandAction.SetVar("RC_PAN", getPan()));
        }
        if (getCardHolderName() != null) {

            result.add(new CommandAction.SetVar("RC_CARDHOLDER_NAME", getCardHolderName()));
        }
        if (getEncryptedPan() != null) {

            result.add(new CommandAction.SetVar("RC_PAN_ENCRYPTED", getEncryptedPan()));
        }
        if (getEncryptedExpDate() != null) {

            result.add(new CommandAction.SetVar("RC_EXP_DATE_ENCRYPTED", getEncryptedExpDate()));
        }
        if (getFormattedAmount() != null) {

            result.add(new CommandAction.SetVar("RC_FORMATTED_AMOUNT", getFormattedAmount()));
        }
        // The last two names match the Gson key RC_ADD_CARD_DATA_ENCRYPTED and the key EMV_DUMP
        // with an RC_ prefix added.
        if (getAddCardDataEncrypted() != null) {
            result.add(new CommandAction.SetVar("RC_ADD_CARD_DATA_ENCRYPTED", getAddCardDataEncrypted()));
        }
        if (getEmvDump() != null) {
            result.add(new CommandAction.SetVar("RC_EMV_DUMP", getEmvDump()));
        }
        return result;
    }


    @Override
    public TerminalMessage copy() {
        return new ReadCardMessage(this);
    }

    public String getFormFactor() {
        return this.formFactor;
    }

    public String getAID() {
        return this.AID;
    }

    public String getAIP() {
        return this.AIP;
    }

    public String getAppLabel() {
        return this.appLabel;
    }

    public String getCountry() {
        return this.country;
    }

    public String getEncryptedCardData() {
        return this.encryptedCardData;
    }

    public String getEntryMode() {
        return this.entryMode;
    }

    public String getPanMasked() {
        return this.panMasked;
    }

    public String getPanSn() {
        return this.panSn;
    }

    public String getExpDate() {
        return this.expDate;
    }

    public String getATC() {
        return this.ATC;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getAppPrefName() {
        return this.appPrefName;
    }

    public String getIssuerCodeTableIndex() {
        return this.issuerCodeTableIndex;
    }

    public String getAddCardDataEncrypted() {
        return this.addCardDataEncrypted;
    }

    public String getEmvDump() {
        return this.emvDump;
    }

    public String getPan() {
        return this.pan;
    }

    public String getEncryptedPan() {
        return this.encryptedPan;
    }

    public String getEncryptedExpDate() {
        return this.encryptedExpDate;
    }

    public String getCardHolderName() {
        return this.cardHolderName;
    }

    public String getFormattedAmount() {
        return this.formattedAmount;
    }

    /**
     * The setters store values without checks; setting a field to null drops it from the SetVar
     * list.
     */
    public void setFormFactor(final String formFactor) {
        this.formFactor = formFactor;
    }

    public void setAID(final String AID) {
        this.AID = AID;
    }

    public void setAIP(final String AIP) {
        this.AIP = AIP;
    }

    public void setAppLabel(final String appLabel) {
        this.appLabel = appLabel;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public void setEncryptedCardData(final String encryptedCardData) {
        this.encryptedCardData = encryptedCardData;
    }

    public void setEntryMode(final String entryMode) {
        this.entryMode = entryMode;
    }

    public void setPanMasked(final String panMasked) {
        this.panMasked = panMasked;
    }

    public void setPanSn(final String panSn) {
        this.panSn = panSn;
    }

    public void setExpDate(final String expDate) {
        this.expDate = expDate;
    }

    public void setATC(final String ATC) {
        this.ATC = ATC;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public void setAppPrefName(final String appPrefName) {
        this.appPrefName = appPrefName;
    }

    public void setIssuerCodeTableIndex(final String issuerCodeTableIndex) {
        this.issuerCodeTableIndex = issuerCodeTableIndex;
    }

    public void setAddCardDataEncrypted(final String addCardDataEncrypted) {
        this.addCardDataEncrypted = addCardDataEncrypted;
    }

    public void setEmvDump(final String emvDump) {
        this.emvDump = emvDump;
    }

    public void setPan(final String pan) {
        this.pan = pan;
    }

    public void setEncryptedPan(final String encryptedPan) {
        this.encryptedPan = encryptedPan;
    }

    public void setEncryptedExpDate(final String encryptedExpDate) {
        this.encryptedExpDate = encryptedExpDate;
    }

    public void setCardHolderName(final String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setFormattedAmount(final String formattedAmount) {
        this.formattedAmount = formattedAmount;
    }

    @Override
    public String toString() {
        // Joins all twenty-one fields in the order they are declared, with null values shown as
        // the text null.
        return "ReadCardMessage(formFactor=" + this.getFormFactor() + ", AID=" + this.getAID() + ", AIP=" + this.getAIP() + ", appLabel=" + this.getAppLabel() + ", country=" + this.getCountry() + ", encryptedCardData=" + this.getEncryptedCardData() + ", entryMode=" + this.getEntryMode() + ", panMasked=" + this.getPanMasked() + ", panSn=" + this.getPanSn() + ", expDate=" + this.getExpDate() + ", ATC=" + this.getATC() + ", currency=" + this.getCurrency() + ", appPrefName=" + this.getAppPrefName() + ", issuerCodeTableIndex=" + this.getIssuerCodeTableIndex() + ", addCardDataEncrypted=" + this.getAddCardDataEncrypted() + ", emvDump=" + this.getEmvDump() + ", pan=" + this.getPan() + ", encryptedPan=" + this.getEncryptedPan() + ", encryptedExpDate=" + this.getEncryptedExpDate() + ", cardHolderName=" + this.getCardHolderName() + ", formattedAmount=" + this.getFormattedAmount() + ")";
    }
}
