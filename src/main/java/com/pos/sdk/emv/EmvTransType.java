/*
 * Lists EMV transaction types, each carrying a fixed integer code read through getInnerType, and
 * parcels a value by its constant name. Only the name crosses the parcel, so the receiver maps it
 * back with valueOf and takes the code from its own enum constant. An unknown name makes valueOf
 * throw IllegalArgumentException.
 */
package com.pos.sdk.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Desc EMV transaction type
 */
public enum EmvTransType implements Parcelable {

    SALE_GOODS(0x01),
    SALE_GOODS_SERVICES(0x02),
    CASH(0x03),
    CASH_BACK(0x04),
    QUERY(0x05),
    TRANSFER(0x06),
    MANAGEMENT(0x07),
    DEPOSIT(0x08),
    PAYMENT(0x09),
    AUTH(0x0C),
    CANCEL(0x12),
    REFUND(0x13),
    BILL_PAYMENT(0x15),
    GET_DATA(0x18),
    PUT_DATA(0x19),
    OTHER(0x1A),
    /**
     * 0xEE is 238, the largest code here.
     */
    SPECIAL(0xEE);

    public static final Creator<EmvTransType> CREATOR = new Creator<EmvTransType>() {
        @Override
        public EmvTransType createFromParcel(Parcel in) {
            return EmvTransType.valueOf(in.readString());
        }

        @Override
        public EmvTransType[] newArray(int size) {
            return new EmvTransType[size];
        }
    };

    private int innerType;

    EmvTransType(int innerType) {
        this.innerType = innerType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the name rather than the ordinal or the code, so reordering constants or changing a
        // code keeps parcels readable.
        dest.writeString(this.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getInnerType() {
        return innerType;
    }
}
