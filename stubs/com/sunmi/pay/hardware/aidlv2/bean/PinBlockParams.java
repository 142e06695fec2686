// Stand-in for a parameter bean of the P2 pay service's pin pad interface (not in the tree, not served by a
// registry). Only the in-tree PinPadOptV2 binder code names it (parcelling); no caller fills it, so it
// carries no fields.
package com.sunmi.pay.hardware.aidlv2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PinBlockParams implements Parcelable {

    public PinBlockParams() {
    }

    public void readFromParcel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PinBlockParams> CREATOR = new Creator<PinBlockParams>() {
        @Override
        public PinBlockParams createFromParcel(Parcel in) {
            return new PinBlockParams();
        }

        @Override
        public PinBlockParams[] newArray(int size) {
            return new PinBlockParams[size];
        }
    };
}
