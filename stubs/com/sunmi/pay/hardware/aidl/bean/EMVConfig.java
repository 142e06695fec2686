// Stand-in for a parameter bean of the P2 pay service's EMV interface (not in the tree, not served by a
// registry). Only the in-tree binder code of the (unused) EMV interfaces names it, for parcelling; no caller
// fills it, so it carries no fields.
package com.sunmi.pay.hardware.aidl.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EMVConfig implements Parcelable {

    public EMVConfig() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EMVConfig> CREATOR = new Creator<EMVConfig>() {
        @Override
        public EMVConfig createFromParcel(Parcel in) {
            return new EMVConfig();
        }

        @Override
        public EMVConfig[] newArray(int size) {
            return new EMVConfig[size];
        }
    };
}
