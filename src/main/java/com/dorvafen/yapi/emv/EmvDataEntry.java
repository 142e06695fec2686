/*
 * Wraps a byte array and a one-byte type for Parcel transfer, writing the array first and the type
 * second; the Parcel constructor reads them back in that same order.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvDataEntry implements Parcelable {
    private byte[] dataBytes;
    private byte dataType;

    public EmvDataEntry() {
    }

    /**
     * createByteArray allocates an array of whatever length was written, so any length survives
     * the round trip and a null dataBytes comes back as null.
     */
    protected EmvDataEntry(Parcel in) {
        dataBytes = in.createByteArray();
        dataType = in.readByte();
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public void setDataBytes(byte[] dataBytes) {
        this.dataBytes = dataBytes;
    }

    public byte getDataType() {
        return dataType;
    }

    public void setDataType(byte dataType) {
        this.dataType = dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(dataBytes);
        dest.writeByte(dataType);
    }

    public static final Creator<EmvDataEntry> CREATOR = new Creator<EmvDataEntry>() {
        @Override
        public EmvDataEntry createFromParcel(Parcel in) {
            return new EmvDataEntry(in);
        }

        @Override
        public EmvDataEntry[] newArray(int size) {
            return new EmvDataEntry[size];
        }
    };

}
