// Stand-in for a parameter bean of the P2 pay service's EMV interface (not in the tree, not served by a
// registry). Only the in-tree binder code of the (unused) EMV interfaces names it, for parcelling; no caller
// fills it, so it carries no fields.
package com.sunmi.pay.hardware.aidlv2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class f_2 implements Parcelable {

    public f_2() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<f_2> CREATOR = new Creator<f_2>() {
        @Override
        public f_2 createFromParcel(Parcel in) {
            return new f_2();
        }

        @Override
        public f_2[] newArray(int size) {
            return new f_2[size];
        }
    };
}
