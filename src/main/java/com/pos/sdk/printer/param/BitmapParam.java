/*
 * Parcelable image item holding raw bytes, an alignment and an optional width and height, which
 * both start at 0. The bytes go through writeByteArray and createByteArray, which carry the
 * length, so a null array comes back as null. Alignment is parcelled as its ordinal, with -1
 * standing for null.
 */
package com.pos.sdk.printer.param;

import android.os.Parcel;
import android.os.Parcelable;

public class BitmapParam implements Parcelable {
    private byte[] data;
    private Alignment alignment = Alignment.LEFT;
    private int width;
    private int height;

    public BitmapParam() {
    }

    /**
     * Reads data, alignment, width, then height, the same order writeToParcel uses.
     */
    protected BitmapParam(Parcel in) {
        data = in.createByteArray();
        int tmpAlignment = in.readInt();
        // -1 means null; other values index Alignment.values(), so 2 gives RIGHT.
        this.alignment = tmpAlignment == -1 ? null : Alignment.values()[tmpAlignment];
        width = in.readInt();
        height = in.readInt();
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the caller's array reference, so changes the caller makes to it later show up until
     * it is parcelled.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public static final Creator<BitmapParam> CREATOR = new Creator<BitmapParam>() {
        @Override
        public BitmapParam createFromParcel(Parcel in) {
            return new BitmapParam(in);
        }

        @Override
        public BitmapParam[] newArray(int size) {
            return new BitmapParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        // A null alignment becomes -1, since ordinal() on null would throw.
        dest.writeInt(alignment == null ? -1 : alignment.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
