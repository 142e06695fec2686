// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the on-screen PIN pad the app draws: its bounds and each key's place with the key's code
// ('0'..'9', 13 enter, 27 cancel, 101 back).
package com.usdk.apiservice.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyLayout implements Parcelable {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final List<PinButtonLayout> buttons = new ArrayList<>();

    public SoftKeyLayout(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void addPinBtnLayout(PinButtonLayout layout) {
        buttons.add(layout);
    }

    public List<PinButtonLayout> getPinBtnLayouts() {
        return buttons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(left);
        out.writeInt(top);
        out.writeInt(right);
        out.writeInt(bottom);
        out.writeInt(buttons.size());
        for (PinButtonLayout b : buttons) {
            out.writeInt(b.x);
            out.writeInt(b.y);
            out.writeInt(b.width);
            out.writeInt(b.height);
            out.writeInt(b.keyCode);
        }
    }

    public static final Creator<SoftKeyLayout> CREATOR = new Creator<SoftKeyLayout>() {
        @Override
        public SoftKeyLayout createFromParcel(Parcel in) {
            SoftKeyLayout l = new SoftKeyLayout(in.readInt(), in.readInt(), in.readInt(), in.readInt());
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                l.addPinBtnLayout(new PinButtonLayout(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt()));
            }
            return l;
        }

        @Override
        public SoftKeyLayout[] newArray(int size) {
            return new SoftKeyLayout[size];
        }
    };

    public static class PinButtonLayout {
        public final int x;
        public final int y;
        public final int width;
        public final int height;
        public final int keyCode;

        public PinButtonLayout(int x, int y, int width, int height, int keyCode) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.keyCode = keyCode;
        }
    }
}
