// Stand-in for the pin pad layout bean of the P2 pay service (not in the tree, not served by a registry).
// Fields as the HAL fills them: a/b position of the first digit key, d width, c height, f/g position of the
// cancel key, i width, h height, e/j/k layout flags and counts, l the key codes left to right (digits as
// characters, 0x1B cancel, 0x0D enter, 0x0C clear).
package com.sunmi.pay.hardware.aidlv2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyInfo2 implements Parcelable {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
    public int j;
    public int k;
    public byte[] l;

    public KeyInfo2() {
    }

    protected KeyInfo2(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        a = in.readInt();
        b = in.readInt();
        c = in.readInt();
        d = in.readInt();
        e = in.readInt();
        f = in.readInt();
        g = in.readInt();
        h = in.readInt();
        i = in.readInt();
        j = in.readInt();
        k = in.readInt();
        l = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a);
        out.writeInt(b);
        out.writeInt(c);
        out.writeInt(d);
        out.writeInt(e);
        out.writeInt(f);
        out.writeInt(g);
        out.writeInt(h);
        out.writeInt(i);
        out.writeInt(j);
        out.writeInt(k);
        out.writeByteArray(l);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyInfo2> CREATOR = new Creator<KeyInfo2>() {
        @Override
        public KeyInfo2 createFromParcel(Parcel in) {
            return new KeyInfo2(in);
        }

        @Override
        public KeyInfo2[] newArray(int size) {
            return new KeyInfo2[size];
        }
    };
}
