package com.pos.sdk.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a flag byte and a text string across a Parcel; the Parcel constructor reads them in the
 * order writeToParcel writes them, byte first and string second, so both must change together.
 * There is no public constructor, so instances come from CREATOR, same-package code or subclasses.
 */
public class EmvItem implements Parcelable {

    byte flag;
    String text;

    public static final Creator<EmvItem> CREATOR = new Creator<EmvItem>() {
        @Override
        public EmvItem createFromParcel(Parcel in) {
            return new EmvItem(in);
        }

        @Override
        public EmvItem[] newArray(int size) {
            return new EmvItem[size];
        }
    };

    protected EmvItem(Parcel in) {
        flag = in.readByte();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(flag);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
