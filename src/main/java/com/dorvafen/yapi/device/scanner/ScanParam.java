/*
 * Holds a short code and a byte mode and moves them through a Parcel, with CREATOR rebuilding an
 * instance from what writeToParcel wrote.
 */
package com.dorvafen.yapi.device.scanner;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanParam implements Parcelable {

    private short code;
    private byte mode;

    public ScanParam(short code, byte mode) {
        this.code = code;
        this.mode = mode;
    }

    /**
     * Fields must be read in the order writeToParcel writes them: code first, then mode.
     */
    protected ScanParam(Parcel in) {
        // code travels as an int, so the cast back to short restores its value; for example, -5 is
        // written as int -5 and read back as short -5.
        code = (short) in.readInt();
        mode = in.readByte();
    }

    public static final Creator<ScanParam> CREATOR = new Creator<ScanParam>() {
        @Override
        public ScanParam createFromParcel(Parcel in) {
            return new ScanParam(in);
        }

        @Override
        public ScanParam[] newArray(int size) {
            return new ScanParam[size];
        }
    };

    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeByte(mode);
    }
}
