/*
 * Holds a reader configuration of boolean switches, text settings, a timeout and a 256-byte raw
 * block, and moves it through an Android Parcel. writeToParcel emits nine boolean-and-string pairs
 * followed by the timeout and the raw block. CREATOR reads them back in that exact positional
 * order, so adding or moving a field means changing both methods together. Strings may be null,
 * since Parcel writes and restores null strings, but rawData must not change length, because the
 * reader fills the fresh instance's 256-byte buffer.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvReaderConfig implements Parcelable {
    private boolean online;
    private String merchantName;
    private boolean forceOnline;
    private String cardholderName;
    private boolean contactless;
    private String language;
    private boolean manualEntry;
    private String receiptText;
    private boolean signatureRequired;
    private String ticketText;
    private boolean debugMode;
    private String logPath;
    private boolean fallback;
    private String serviceCode;
    private boolean reversal;
    private String vendorTag;
    private boolean autoLogin;
    private String customMessage;
    private int timeout;
    /**
     * Starts at 256 bytes; whatever array is set here is written with its own length, and the
     * receiving side accepts only 256.
     */
    private byte[] rawData = new byte[256];

    /**
     * Leaves every boolean false, every String null, timeout 0 and rawData zero-filled;
     * createFromParcel starts from this state and overwrites each field.
     */
    public EmvReaderConfig() {
    }

    public boolean getOnline() {
        return online;
    }
    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getMerchantName() {
        return merchantName;
    }
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public boolean getForceOnline() {
        return forceOnline;
    }
    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public String getCardholderName() {
        return cardholderName;
    }
    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public boolean getContactless() {
        return contactless;
    }
    public void setContactless(boolean contactless) {
        this.contactless = contactless;
    }

    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getManualEntry() {
        return manualEntry;
    }
    public void setManualEntry(boolean manualEntry) {
        this.manualEntry = manualEntry;
    }

    public String getReceiptText() {
        return receiptText;
    }
    public void setReceiptText(String receiptText) {
        this.receiptText = receiptText;
    }

    public boolean getSignatureRequired() {
        return signatureRequired;
    }
    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public String getTicketText() {
        return ticketText;
    }
    public void setTicketText(String ticketText) {
        this.ticketText = ticketText;
    }

    public boolean getDebugMode() {
        return debugMode;
    }
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getLogPath() {
        return logPath;
    }
    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public boolean getFallback() {
        return fallback;
    }
    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public String getServiceCode() {
        return serviceCode;
    }
    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public boolean getReversal() {
        return reversal;
    }
    public void setReversal(boolean reversal) {
        this.reversal = reversal;
    }

    public String getVendorTag() {
        return vendorTag;
    }
    public void setVendorTag(String vendorTag) {
        this.vendorTag = vendorTag;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getCustomMessage() {
        return customMessage;
    }
    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    public int getTimeout() {
        return timeout;
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public byte[] getRawData() {
        return rawData;
    }
    /**
     * Keeps the caller's array itself, so the caller's later edits to it show up in what
     * writeToParcel sends.
     */
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as ints, 1 for true and 0 for false; the reader below treats only 1 as
        // true, so any other int read back becomes false.
        dest.writeInt(online ? 1 : 0);
        dest.writeString(merchantName);
        dest.writeInt(forceOnline ? 1 : 0);
        dest.writeString(cardholderName);
        dest.writeInt(contactless ? 1 : 0);
        dest.writeString(language);
        dest.writeInt(manualEntry ? 1 : 0);
        dest.writeString(receiptText);
        dest.writeInt(signatureRequired ? 1 : 0);
        dest.writeString(ticketText);
        dest.writeInt(debugMode ? 1 : 0);
        dest.writeString(logPath);
        dest.writeInt(fallback ? 1 : 0);
        dest.writeString(serviceCode);
        dest.writeInt(reversal ? 1 : 0);
        dest.writeString(vendorTag);
        dest.writeInt(autoLogin ? 1 : 0);
        dest.writeString(customMessage);
        // Timeout and raw block come last, after the nine pairs; the reader must consume exactly
        // those eighteen values first or every later field shifts.
        dest.writeInt(timeout);
        dest.writeByteArray(rawData);
    }

    public static final Creator<EmvReaderConfig> CREATOR = new Creator<EmvReaderConfig>() {
        @Override
        public EmvReaderConfig createFromParcel(Parcel in) {
            EmvReaderConfig targetObj = new EmvReaderConfig();
            // The reads follow writeToParcel one boolean then one string at a time; swapping two
            // reads of the same kind would not fail, it would silently put values into the wrong
            // fields.
            targetObj.online = (in.readInt() == 1);
            targetObj.merchantName = in.readString();
            targetObj.forceOnline = (in.readInt() == 1);
            targetObj.cardholderName = in.readString();
            targetObj.contactless = (in.readInt() == 1);
            targetObj.language = in.readString();
            targetObj.manualEntry = (in.readInt() == 1);
            targetObj.receiptText = in.readString();
            targetObj.signatureRequired = (in.readInt() == 1);
            targetObj.ticketText = in.readString();
            targetObj.debugMode = (in.readInt() == 1);
            targetObj.logPath = in.readString();
            targetObj.fallback = (in.readInt() == 1);
            targetObj.serviceCode = in.readString();
            targetObj.reversal = (in.readInt() == 1);
            targetObj.vendorTag = in.readString();
            targetObj.autoLogin = (in.readInt() == 1);
            targetObj.customMessage = in.readString();
            targetObj.timeout = in.readInt();
            // Copies into the existing buffer instead of allocating one, so the length checked
            // against the stream is the 256 of the fresh instance.
            in.readByteArray(targetObj.rawData);
            return targetObj;
        }

        @Override
        public EmvReaderConfig[] newArray(int size) {
            return new EmvReaderConfig[size];
        }
    };
}
