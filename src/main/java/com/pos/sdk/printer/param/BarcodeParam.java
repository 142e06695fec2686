/*
 * Parcelable settings for one barcode item: content string, height, scale and alignment, sent to
 * the service through PrinterBuilder. Height starts at 0, scale at 2 and alignment at LEFT.
 * Alignment crosses the parcel as its ordinal, with -1 standing for null. The TYPE_ constants are
 * not read anywhere in this class.
 */
package com.pos.sdk.printer.param;

import android.os.Parcel;
import android.os.Parcelable;

public class BarcodeParam implements Parcelable {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    private String content;
    private int height;
    /**
     * Default of 2, kept unless setScale is called.
     */
    private int scale = 2;
    private Alignment alignment = Alignment.LEFT;

    public BarcodeParam() {
    }

    /**
     * Reads content, height, scale, then alignment, the same order writeToParcel writes them.
     */
    protected BarcodeParam(Parcel in) {
        content = in.readString();
        height = in.readInt();
        scale = in.readInt();
        int tmpAlignment = in.readInt();
        // -1 decodes back to null; any other value indexes Alignment.values(), so 1 gives CENTER,
        // and a value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        this.alignment = tmpAlignment == -1 ? null : Alignment.values()[tmpAlignment];
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(height);
        dest.writeInt(scale);
        // A null alignment becomes -1, since calling ordinal() on null would throw.
        dest.writeInt(alignment == null ? -1 : alignment.ordinal());
    }

    public static final Creator<BarcodeParam> CREATOR = new Creator<BarcodeParam>() {
        @Override
        public BarcodeParam createFromParcel(Parcel in) {
            return new BarcodeParam(in);
        }

        @Override
        public BarcodeParam[] newArray(int size) {
            return new BarcodeParam[size];
        }
    };
}
