/*
 * Parcelable plain text item with an x and y position, a maximum width and an alignment; the three
 * ints start at 0 and alignment at LEFT. Unlike StyledTextParam, setText stores null or empty text
 * unchanged. The parcel order is text, x, y, maxWidth, then alignment as its ordinal or -1.
 */
package com.pos.sdk.printer.param;

import android.os.Parcel;
import android.os.Parcelable;

public class TextParam implements Parcelable {
    private String text;
    private int xPosition;
    private int yPosition;
    private int maxWidth;
    private Alignment alignment = Alignment.LEFT;

    /**
     * Sets alignment directly, so passing null replaces the LEFT default and parcels as -1;
     * maxWidth is not a parameter and stays 0.
     */
    public TextParam(String text, int xPosition, int yPosition, Alignment alignment) {
        this.text = text;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.alignment = alignment;
    }

    public TextParam() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setXPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public void setYPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public String getText() {
        return text;
    }

    public int getXPosition() {
        return xPosition;
    }

    public int getYPosition() {
        return yPosition;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Reads in the same order writeToParcel writes: text, x, y, maxWidth, alignment.
     */
    protected TextParam(Parcel in) {
        text = in.readString();
        xPosition = in.readInt();
        yPosition = in.readInt();
        maxWidth = in.readInt();
        int tmpAlignment = in.readInt();
        // -1 means null; any other value indexes Alignment.values(), so 1 gives CENTER.
        this.alignment = tmpAlignment == -1 ? null : Alignment.values()[tmpAlignment];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(xPosition);
        dest.writeInt(yPosition);
        dest.writeInt(maxWidth);
        // A null alignment becomes -1, since ordinal() on null would throw.
        dest.writeInt(alignment == null ? -1 : alignment.ordinal());
    }

    public static final Creator<TextParam> CREATOR = new Creator<TextParam>() {
        @Override
        public TextParam createFromParcel(Parcel in) {
            return new TextParam(in);
        }

        @Override
        public TextParam[] newArray(int size) {
            return new TextParam[size];
        }
    };
}
