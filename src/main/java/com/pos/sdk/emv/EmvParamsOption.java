/*
 * Lists the add, remove and clear options and parcels a value as its constant name, which valueOf
 * turns back into the constant. Renaming a constant changes the parceled form, and an unknown name
 * makes valueOf throw IllegalArgumentException.
 */
package com.pos.sdk.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Desc EMV kernel parameter load option enumeration: add, remove or clear.
 */
public enum EmvParamsOption implements Parcelable {
    ADD,
    REMOVE,
    CLEAR;

    public static final Creator<EmvParamsOption> CREATOR = new Creator<EmvParamsOption>() {
        @Override
        public EmvParamsOption createFromParcel(Parcel in) {
            return EmvParamsOption.valueOf(in.readString());
        }

        @Override
        public EmvParamsOption[] newArray(int size) {
            return new EmvParamsOption[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the name rather than the ordinal, so reordering constants keeps parcels readable.
        dest.writeString(this.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
