/*
 * Names four LED colors, each with an inner type number, and sends a color through a Parcel as its
 * ordinal.
 */
package com.pos.sdk.led;

import android.os.Parcel;
import android.os.Parcelable;

public enum LedColor implements Parcelable {
    BLUE(0),

    YELLOW(1),

    GREEN(2),

    RED(3);

    private int innerType;

    LedColor(int type) {
        this.innerType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Creator<LedColor> CREATOR = new Creator<LedColor>() {
        @Override
        public LedColor createFromParcel(Parcel in) {
            // The receiver indexes values() with the ordinal that was sent, not innerType.
            // Reordering the constants therefore changes what a number means, and a number outside
            // 0 to 3 throws ArrayIndexOutOfBoundsException.
            return LedColor.values()[in.readInt()];
        }

        @Override
        public LedColor[] newArray(int size) {
            return new LedColor[size];
        }
    };

    public int getInnerType() {
        return innerType;
    }
}
