/*
 * Packs a record's type byte, flag byte and variable-length data into a Parcel in that order; the
 * protected Parcel constructor reads them back in the same order through CREATOR.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvRecordItem implements Parcelable {
    private byte recordType;
    private byte recordFlags;
    private byte[] recordData;

    public EmvRecordItem() {
    }

    protected EmvRecordItem(Parcel in) {
        recordType = in.readByte();
        recordFlags = in.readByte();
        // Uses createByteArray, so recordData comes back as a new array of the written length, or
        // null if null was written; unlike fixed-buffer reads, no length has to match in advance.
        recordData = in.createByteArray();
    }

    public byte getRecordType() {
        return recordType;
    }

    public void setRecordType(byte recordType) {
        this.recordType = recordType;
    }

    public byte getRecordFlags() {
        return recordFlags;
    }

    public void setRecordFlags(byte recordFlags) {
        this.recordFlags = recordFlags;
    }

    public byte[] getRecordData() {
        return recordData;
    }

    /**
     * Keeps the passed array by reference, so later changes to it are what writeToParcel sends.
     */
    public void setRecordData(byte[] recordData) {
        this.recordData = recordData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(recordType);
        dest.writeByte(recordFlags);
        dest.writeByteArray(recordData);
    }

    public static final Creator<EmvRecordItem> CREATOR = new Creator<EmvRecordItem>() {
        @Override
        public EmvRecordItem createFromParcel(Parcel in) {
            return new EmvRecordItem(in);
        }

        @Override
        public EmvRecordItem[] newArray(int size) {
            return new EmvRecordItem[size];
        }
    };

}
