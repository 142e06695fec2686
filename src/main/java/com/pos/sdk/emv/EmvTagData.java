/*
 * Pairs a one-byte tag ID with its value bytes and carries them through a Parcel, tag ID first and
 * value second, in the same order on both sides. EmvTransParam parcels lists of these through
 * CREATOR. The constructor, getter and setter pass the value array by reference without copying.
 */
package com.pos.sdk.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Desc Emv tag data
 */
public class EmvTagData implements Parcelable {

    public static final Creator<EmvTagData> CREATOR = new Creator<EmvTagData>() {
        @Override
        public EmvTagData createFromParcel(Parcel in) {
            return new EmvTagData(in);
        }

        @Override
        public EmvTagData[] newArray(int size) {
            return new EmvTagData[size];
        }
    };

    private byte tagId;
    private byte[] tagValue;

    public EmvTagData(byte tagId, byte[] tagValue) {
        this.tagId = tagId;
        this.tagValue = tagValue;
    }

    protected EmvTagData(Parcel in) {
        tagId = in.readByte();
        // createByteArray allocates a new array from the stored length and returns null when
        // writeByteArray was given null, so a null value survives the round trip.
        tagValue = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(tagId);
        dest.writeByteArray(tagValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte getTagId() {
        return tagId;
    }

    public void setTagId(byte tagId) {
        this.tagId = tagId;
    }

    public byte[] getTagValue() {
        return tagValue;
    }

    public void setTagValue(byte[] tagValue) {
        this.tagValue = tagValue;
    }
}
