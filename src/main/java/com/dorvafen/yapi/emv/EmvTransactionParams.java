/*
 * Holds one transaction's values as twenty-three fixed-size byte arrays, twelve single bytes and
 * two ints, and moves them through an Android Parcel. writeToParcel emits all thirty-seven fields
 * in a fixed sequence. CREATOR.createFromParcel reads them back in that sequence into a fresh
 * instance, filling the arrays that instance already allocated. Because Parcel data is positional
 * and readByteArray checks lengths, every array must keep its declared size, and the two methods
 * must be edited together. Getters and setters pass array references, so the object shares its
 * buffers with callers.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvTransactionParams implements Parcelable {
    /**
     * Exposes the static CREATOR through a method; each call returns that same instance.
     */
    public static Creator<EmvTransactionParams> getCreator() {
        return CREATOR;
    }

    /**
     * Sizes in these initializers are the lengths the receiving side requires: for example, a
     * serialNumber set to an 8-byte array writes a length of 8, and the reader, filling a fresh
     * 16-byte array, throws.
     */
    private byte[] serialNumber = new byte[16];
    private int transactionCounter;
    /**
     * Single-byte fields like this one are Java's signed byte, so a stored 0xC8 reads back through
     * the getter as -56; mask with 0xFF to get the unsigned 200.
     */
    private byte statusFlags;
    private byte cvmResults;
    private byte tvrByte;
    private byte tsiByte;
    private byte[] unpredictableNumber = new byte[4];
    private byte[] authorizedAmount = new byte[4];
    private byte issuerFlags;
    private byte posEntryMode;
    private byte[] amountOther = new byte[4];
    private byte[] terminalCapabilities = new byte[4];
    private byte[] applicationVersion = new byte[4];
    private byte[] currencyCode = new byte[2];
    private byte transactionType;
    private byte[] countryCode = new byte[2];
    private byte[] cardSequenceNumber = new byte[2];
    private byte[] issuerDataBlock = new byte[5];
    private byte[] dataAuthCode = new byte[5];
    private byte[] cryptogramInfo = new byte[5];
    /**
     * To send fewer than 20 bytes here without breaking the reader, copy them into the array
     * returned by getIssuerScript instead of passing a shorter one to setIssuerScript; the
     * remaining bytes travel as they are.
     */
    private byte[] issuerScript = new byte[20];
    private byte scriptResult;
    private byte[] hashValue = new byte[20];
    private int timeoutMillis;
    private byte keyIndex;
    private byte[] cardNumber = new byte[6];
    private byte pinTryCounter;
    private byte[] transactionDate = new byte[3];
    private byte[] transactionTime = new byte[5];
    private byte[] expiryDate = new byte[6];
    private byte[] effectiveDate = new byte[6];
    private byte[] issuerCountry = new byte[6];
    private byte[] merchantId = new byte[4];
    private byte[] dynamicData = new byte[8];
    private byte sdaStatus;

    public byte getSdaStatus() {
        return sdaStatus;
    }

    public void setSdaStatus(byte sdaStatus) {
        this.sdaStatus = sdaStatus;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(byte[] serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getTransactionCounter() {
        return transactionCounter;
    }

    public void setTransactionCounter(int transactionCounter) {
        this.transactionCounter = transactionCounter;
    }

    public byte getStatusFlags() {
        return statusFlags;
    }

    public void setStatusFlags(byte statusFlags) {
        this.statusFlags = statusFlags;
    }

    public byte getCvmResults() {
        return cvmResults;
    }

    public void setCvmResults(byte cvmResults) {
        this.cvmResults = cvmResults;
    }

    public byte getTvrByte() {
        return tvrByte;
    }

    public void setTvrByte(byte tvrByte) {
        this.tvrByte = tvrByte;
    }

    public byte getTsiByte() {
        return tsiByte;
    }

    public void setTsiByte(byte tsiByte) {
        this.tsiByte = tsiByte;
    }

    public byte[] getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public void setUnpredictableNumber(byte[] unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public byte[] getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setAuthorizedAmount(byte[] authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public byte getIssuerFlags() {
        return issuerFlags;
    }

    public void setIssuerFlags(byte issuerFlags) {
        this.issuerFlags = issuerFlags;
    }

    public byte getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(byte posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public byte[] getAmountOther() {
        return amountOther;
    }

    public void setAmountOther(byte[] amountOther) {
        this.amountOther = amountOther;
    }

    public byte[] getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public void setTerminalCapabilities(byte[] terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    public byte[] getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(byte[] applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public byte[] getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Replacement arrays here must be exactly 2 bytes; passing null writes a length of -1, which
     * the reader rejects the same way as a wrong length.
     */
    public void setCurrencyCode(byte[] currencyCode) {
        this.currencyCode = currencyCode;
    }

    public byte getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(byte transactionType) {
        this.transactionType = transactionType;
    }

    public byte[] getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(byte[] countryCode) {
        this.countryCode = countryCode;
    }

    public byte[] getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(byte[] cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public byte[] getIssuerDataBlock() {
        return issuerDataBlock;
    }

    public void setIssuerDataBlock(byte[] issuerDataBlock) {
        this.issuerDataBlock = issuerDataBlock;
    }

    public byte[] getDataAuthCode() {
        return dataAuthCode;
    }

    public void setDataAuthCode(byte[] dataAuthCode) {
        this.dataAuthCode = dataAuthCode;
    }

    public byte[] getCryptogramInfo() {
        return cryptogramInfo;
    }

    public void setCryptogramInfo(byte[] cryptogramInfo) {
        this.cryptogramInfo = cryptogramInfo;
    }

    public byte[] getIssuerScript() {
        return issuerScript;
    }

    public void setIssuerScript(byte[] issuerScript) {
        this.issuerScript = issuerScript;
    }

    public byte getScriptResult() {
        return scriptResult;
    }

    public void setScriptResult(byte scriptResult) {
        this.scriptResult = scriptResult;
    }

    public byte[] getHashValue() {
        return hashValue;
    }

    public void setHashValue(byte[] hashValue) {
        this.hashValue = hashValue;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte[] getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(byte[] cardNumber) {
        this.cardNumber = cardNumber;
    }

    public byte getPinTryCounter() {
        return pinTryCounter;
    }

    public void setPinTryCounter(byte pinTryCounter) {
        this.pinTryCounter = pinTryCounter;
    }

    public byte[] getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(byte[] transactionDate) {
        this.transactionDate = transactionDate;
    }

    public byte[] getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(byte[] transactionTime) {
        this.transactionTime = transactionTime;
    }

    public byte[] getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(byte[] expiryDate) {
        this.expiryDate = expiryDate;
    }

    public byte[] getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(byte[] effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public byte[] getIssuerCountry() {
        return issuerCountry;
    }

    public void setIssuerCountry(byte[] issuerCountry) {
        this.issuerCountry = issuerCountry;
    }

    public byte[] getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(byte[] merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Declared among the accessors, yet terminalId still has a fixed slot in the parcel, second
     * from last, between offlineFlag and dynamicData; where a field is declared has no effect on
     * that sequence.
     */
    private byte[] terminalId = new byte[6];

    public byte[] getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(byte[] terminalId) {
        this.terminalId = terminalId;
    }

    private byte offlineFlag;

    public byte getOfflineFlag() {
        return offlineFlag;
    }

    public void setOfflineFlag(byte offlineFlag) {
        this.offlineFlag = offlineFlag;
    }

    public byte[] getDynamicData() {
        return dynamicData;
    }

    public void setDynamicData(byte[] dynamicData) {
        this.dynamicData = dynamicData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeByteArray records each array's length before its bytes, which is how the reader detects
     * a size mismatch; single bytes and ints carry no length, so a missing or extra write among
     * them goes unnoticed and shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(serialNumber);
        dest.writeInt(transactionCounter);
        dest.writeByte(statusFlags);
        dest.writeByte(cvmResults);
        dest.writeByte(tvrByte);
        dest.writeByte(tsiByte);
        dest.writeByteArray(unpredictableNumber);
        dest.writeByteArray(authorizedAmount);
        dest.writeByte(issuerFlags);
        dest.writeByte(posEntryMode);
        dest.writeByteArray(amountOther);
        dest.writeByteArray(terminalCapabilities);
        dest.writeByteArray(applicationVersion);
        dest.writeByteArray(currencyCode);
        dest.writeByte(transactionType);
        dest.writeByteArray(countryCode);
        dest.writeByteArray(cardSequenceNumber);
        dest.writeByteArray(issuerDataBlock);
        dest.writeByteArray(dataAuthCode);
        dest.writeByteArray(cryptogramInfo);
        dest.writeByteArray(issuerScript);
        dest.writeByte(scriptResult);
        dest.writeByteArray(hashValue);
        dest.writeInt(timeoutMillis);
        dest.writeByte(keyIndex);
        dest.writeByteArray(cardNumber);
        dest.writeByte(pinTryCounter);
        dest.writeByteArray(transactionDate);
        dest.writeByteArray(transactionTime);
        dest.writeByteArray(expiryDate);
        dest.writeByteArray(effectiveDate);
        dest.writeByteArray(issuerCountry);
        dest.writeByteArray(merchantId);
        // sdaStatus is declared with the first block of fields but is written here, after
        // merchantId; the order of calls in this method, not the declaration order, sets each
        // slot.
        dest.writeByte(sdaStatus);
        dest.writeByte(offlineFlag);
        dest.writeByteArray(terminalId);
        dest.writeByteArray(dynamicData);
    }

    /**
     * Android's Parcelable mechanism looks up this static field to rebuild instances.
     */
    public static final Creator<EmvTransactionParams> CREATOR =
        new Creator<EmvTransactionParams>() {

        @Override
        public EmvTransactionParams createFromParcel(Parcel in) {
            // Uses the default constructor so that every sized buffer exists before the first
            // readByteArray needs a target.
            EmvTransactionParams targetObj  = new EmvTransactionParams();
            // Reading starts with the 16-byte serial number because writeToParcel writes it first;
            // each following line consumes the value written at the same position.
            in.readByteArray(targetObj.serialNumber);
            targetObj.transactionCounter = in.readInt();
            targetObj.statusFlags = in.readByte();
            targetObj.cvmResults = in.readByte();
            targetObj.tvrByte = in.readByte();
            targetObj.tsiByte = in.readByte();
            in.readByteArray(targetObj.unpredictableNumber);
            in.readByteArray(targetObj.authorizedAmount);
            targetObj.issuerFlags = in.readByte();
            targetObj.posEntryMode = in.readByte();
            in.readByteArray(targetObj.amountOther);
            in.readByteArray(targetObj.terminalCapabilities);
            in.readByteArray(targetObj.applicationVersion);
            in.readByteArray(targetObj.currencyCode);
            targetObj.transactionType = in.readByte();
            in.readByteArray(targetObj.countryCode);
            in.readByteArray(targetObj.cardSequenceNumber);
            in.readByteArray(targetObj.issuerDataBlock);
            in.readByteArray(targetObj.dataAuthCode);
            in.readByteArray(targetObj.cryptogramInfo);
            in.readByteArray(targetObj.issuerScript);
            targetObj.scriptResult = in.readByte();
            in.readByteArray(targetObj.hashValue);
            // timeoutMillis is the second int in the stream, read right after hashValue's 20
            // bytes, exactly where writeToParcel placed it.
            targetObj.timeoutMillis = in.readInt();
            targetObj.keyIndex = in.readByte();
            in.readByteArray(targetObj.cardNumber);
            targetObj.pinTryCounter = in.readByte();
            in.readByteArray(targetObj.transactionDate);
            in.readByteArray(targetObj.transactionTime);
            in.readByteArray(targetObj.expiryDate);
            in.readByteArray(targetObj.effectiveDate);
            in.readByteArray(targetObj.issuerCountry);
            in.readByteArray(targetObj.merchantId);
            targetObj.sdaStatus = in.readByte();
            targetObj.offlineFlag = in.readByte();
            in.readByteArray(targetObj.terminalId);
            in.readByteArray(targetObj.dynamicData);

            // Returned only after all thirty-seven values are consumed, which leaves the parcel
            // positioned just past this object's data.
            return targetObj;
        }

        // Returns an array of the given size with every slot null; no objects are created here.
        @Override
        public EmvTransactionParams[] newArray(int size) {
            return new EmvTransactionParams[size];
        }

    };
}
