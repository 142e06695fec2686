/*
 * Parcelable pair of an int code and a message that the printer service returns from getStatus and
 * queryStatus. The code is written before the message and read back in that same order. The STATE_
 * constants are distinct single-bit values 1, 2, 4, 8, 16 and 32, so they can be ORed into one
 * code and tested with AND, with STATE_NONE as the value with no bit set.
 */
package com.pos.sdk.printer;

import android.os.Parcel;
import android.os.Parcelable;

public class PrinterState implements Parcelable {
    public static final short STATE_NONE = 0;
    /**
     * Each flag is one bit: for example a code of 5 has STATE_FLAG_1 and STATE_FLAG_4 set, since 5
     * is 1 | 4.
     */
    public static final short STATE_FLAG_1 = 1;
    public static final short STATE_FLAG_2 = 1 << 1;
    public static final short STATE_FLAG_4 = 1 << 2;
    public static final short STATE_FLAG_8 = 1 << 3;
    public static final short STATE_FLAG_16 = 1 << 4;
    public static final short STATE_FLAG_32 = 1 << 5;

    /**
     * Held as an int while the flags are shorts; a short widens to int with no change in value.
     */
    private int stateCode;
    private String stateMsg;

    public PrinterState() {
    }

    public PrinterState(int stateCode, String stateMsg) {
        this.stateCode = stateCode;
        this.stateMsg = stateMsg;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
    }

    /**
     * Must read in exactly the order writeToParcel writes, code then message, or the fields would
     * be misread.
     */
    protected PrinterState(Parcel in) {
        stateCode = in.readInt();
        stateMsg = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stateCode);
        dest.writeString(stateMsg);
    }

    /**
     * Android locates this factory by the field name CREATOR when unparcelling, so the name must
     * stay.
     */
    public static final Creator<PrinterState> CREATOR = new Creator<PrinterState>() {
        @Override
        public PrinterState createFromParcel(Parcel in) {
            return new PrinterState(in);
        }

        @Override
        public PrinterState[] newArray(int size) {
            return new PrinterState[size];
        }
    };

    @Override
    public String toString() {
        return "PrinterState{" +
                "stateCode=" + stateCode +
                ", stateMsg='" + stateMsg + '\'' +
                '}';
    }
}
