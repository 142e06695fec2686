/*
 * Builds a ReadCardMessage one field at a time. The constructor creates an empty message, each
 * apply method passes one value to the matching setter, and getMessage returns that same instance.
 * Because of this, values applied after the message is fetched still show up in it. Fields that
 * are never applied keep whatever value ReadCardMessage's constructor gives them.
 */
package com.sdk.common.messages.terminal.tap2phone;

import com.sdk.common.messages.terminal.ReadCardMessage;

public class ReadCardWrapper {

    /**
     * This field is assigned only in the constructor, so every apply call changes the object that
     * getMessage hands out.
     */
    private ReadCardMessage message;

    // constructors

    public ReadCardWrapper() {
        this.message = new ReadCardMessage();
    }

    // apply

    public void applyErrorCode(String errorCode) { message.setErrorCode(errorCode); }

    public void applyAid(String AID) {
        message.setAID(AID);
    }

    public void applyAip(String AIP) {
        message.setAIP(AIP);
    }

    public void applyAppLabel(String appLabel) {
        message.setAppLabel(appLabel);
    }

    public void applyCountry(String country) {
        message.setCountry(country);
    }

    public void applyEncryptedCardData(String encryptedCardData) {
        message.setEncryptedCardData(encryptedCardData);
    }

    public void applyEntryMode(String entryMode) {
        message.setEntryMode(entryMode);
    }

    public void applyPanMasked(String panMasked) {
        message.setPanMasked(panMasked);
    }

    public void applyPanSn(String panSn) {
        message.setPanSn(panSn);
    }

    public void applyFormFactor(String formFactor) {
        message.setFormFactor(formFactor);
    }

    public void applyAppPrefName(String appPrefName) {
        message.setAppPrefName(appPrefName);
    }

    public void applyCurrency(String currency) {
        message.setCurrency(currency);
    }

    public void applyIssuerCodeTableIndex(String issuerCodeTableIndex) {
        message.setIssuerCodeTableIndex(issuerCodeTableIndex);
    }

    // get message

    public ReadCardMessage getMessage() {
        return message;
    }

}
