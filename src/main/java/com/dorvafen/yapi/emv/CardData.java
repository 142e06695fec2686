package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The card configuration that EmvHandler.startWithConfig hands to the device service. No caller in
 * this application fills it, so it carries no fields.
 */
public class CardData implements Parcelable {

    public CardData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel in) {
            return new CardData();
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };
}
