/*
 * Carries the fields of a card request between processes as a Parcelable: nine scalar fields plus
 * two byte buffers, data and response. writeToParcel, readFromParcel and CREATOR.createFromParcel
 * must handle the fields in the same order and with the same byte or int widths. If they differ,
 * every later field is misread.
 */
package com.dorvafen.yapi.card.cpu;

import android.os.Parcel;
import android.os.Parcelable;

public class CPUCardInfo implements Parcelable {

    private byte cardType;
    private byte cardStatus;
    private int timeout;
    private int maxLength;
    private byte keyIndex;
    private byte algorithm;
    private byte mode;
    private byte slot;
    private int length;

    /**
     * Both arrays start as 256 zero bytes. readByteArray fills an existing array and throws when
     * the incoming length differs, so arrays sent from the other side must be this length.
     */
    private byte[] data = new byte[256];
    private byte[] response = new byte[256];

    public byte getCardType() {
        return cardType;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public byte getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(byte cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(byte algorithm) {
        this.algorithm = algorithm;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getSlot() {
        return slot;
    }

    public void setSlot(byte slot) {
        this.slot = slot;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Returns the internal array itself, so changes the caller makes show up in the next write.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Stores the reference as given; a length other than 256 no longer matches the receiving
     * side's array.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte(cardType);
        parcel.writeByte(cardStatus);
        parcel.writeInt(timeout);
        parcel.writeInt(maxLength);
        parcel.writeByte(keyIndex);
        parcel.writeByte(algorithm);
        parcel.writeByte(mode);
        parcel.writeByte(slot);
        parcel.writeInt(length);
        parcel.writeByteArray(data);
        parcel.writeByteArray(response);
    }

    /**
     * Overwrites this instance in place, which is how the proxy updates the caller's object after
     * transceive.
     */
    public void readFromParcel(Parcel parcel) {
        cardType = parcel.readByte();
        cardStatus = parcel.readByte();
        timeout = parcel.readInt();
        maxLength = parcel.readInt();
        keyIndex = parcel.readByte();
        algorithm = parcel.readByte();
        mode = parcel.readByte();
        slot = parcel.readByte();
        length = parcel.readInt();
        parcel.readByteArray(data);
        parcel.readByteArray(response);
    }

    public static final Parcelable.Creator<CPUCardInfo> CREATOR = new Parcelable.Creator<CPUCardInfo>() {
        public CPUCardInfo createFromParcel(Parcel source) {
            // A new instance already holds its two 256-byte arrays, which readByteArray then
            // fills; a sender array of any other length makes this throw.
            CPUCardInfo result = new CPUCardInfo();
            result.cardType = source.readByte();
            result.cardStatus = source.readByte();
            result.timeout = source.readInt();
            result.maxLength = source.readInt();
            result.keyIndex = source.readByte();
            result.algorithm = source.readByte();
            result.mode = source.readByte();
            result.slot = source.readByte();
            result.length = source.readInt();
            source.readByteArray(result.data);
            source.readByteArray(result.response);
            return result;
        }

        // Returns an array of nulls of the given size, as Parcelable.Creator requires.
        public CPUCardInfo[] newArray(int size) {
            return new CPUCardInfo[size];
        }
    };
}
