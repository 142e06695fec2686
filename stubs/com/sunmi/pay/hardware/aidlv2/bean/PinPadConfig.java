// Stand-in for a parameter bean of the P2 pay service's pin pad interface (not in the tree, not served by a
// registry). Only the in-tree PinPadOptV2 binder code names it (parcelling); no caller fills it, so it
// carries no fields.
package com.sunmi.pay.hardware.aidlv2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PinPadConfig implements Parcelable {

    public PinPadConfig() {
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

    public static final Creator<PinPadConfig> CREATOR = new Creator<PinPadConfig>() {
        @Override
        public PinPadConfig createFromParcel(Parcel in) {
            return new PinPadConfig();
        }

        @Override
        public PinPadConfig[] newArray(int size) {
            return new PinPadConfig[size];
        }
    };
}
