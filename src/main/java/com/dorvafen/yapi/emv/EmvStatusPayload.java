/*
 * Carries a status byte and a variable-length payload through a Parcel, status first; the
 * protected constructor rebuilds them in the same order.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvStatusPayload implements Parcelable {
    /**
     * These fields are public as well as having accessors, so other code can change them without
     * going through the setters.
     */
    public byte status;
    public byte[] payload;

    public EmvStatusPayload() {
    }

    protected EmvStatusPayload(Parcel in) {
        status = in.readByte();
        // createByteArray returns a new array sized from the stream, or null when null was
        // written, so payload has no fixed length.
        payload = in.createByteArray();
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(status);
        dest.writeByteArray(payload);
    }

    public static final Creator<EmvStatusPayload> CREATOR = new Creator<EmvStatusPayload>() {
        @Override
        public EmvStatusPayload createFromParcel(Parcel in) {
            return new EmvStatusPayload(in);
        }

        @Override
        public EmvStatusPayload[] newArray(int size) {
            return new EmvStatusPayload[size];
        }
    };
}
