package com.dorvafen.yapi.device.printer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a print job: a text in a font size, or a bitmap when one is set. Style 1 prints the
 * text bold; the gravity places the line (android.view.Gravity).
 */
public class PrintItem implements Parcelable {
    private final String text;
    private final int size;
    private int style;
    private int gravity;
    private Bitmap bitmap;

    public PrintItem(String text, int size) {
        this.text = text;
        this.size = size;
    }

    public PrintItem setStyle(int style) {
        this.style = style;
        return this;
    }

    public PrintItem setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public PrintItem setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }

    public int getGravity() {
        return gravity;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(size);
        dest.writeInt(style);
        dest.writeInt(gravity);
        dest.writeParcelable(bitmap, flags);
    }

    public static final Creator<PrintItem> CREATOR = new Creator<PrintItem>() {
        @Override
        public PrintItem createFromParcel(Parcel in) {
            PrintItem item = new PrintItem(in.readString(), in.readInt());
            item.style = in.readInt();
            item.gravity = in.readInt();
            item.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            return item;
        }

        @Override
        public PrintItem[] newArray(int size) {
            return new PrintItem[size];
        }
    };
}
