/*
 * Parcelable description of one run of text with its font name or path, style flags, horizontal
 * and vertical scale, offset, font size and line spacing. Defaults are LEFT alignment, no bold,
 * italic, underline or reverse, scale 1 on both axes, offset 0, font size 24 and line spacing 4,
 * with no font name or path. setText is the only setter that changes its input. The parcel holds
 * 13 fields in a fixed order, with each boolean as one byte and alignment as its ordinal or -1.
 */
package com.pos.sdk.printer.param;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class StyledTextParam implements PrintItem, Parcelable {
    private String text;
    private Alignment alignment = Alignment.LEFT;
    private String fontName;
    private String fontPath;
    private boolean bold = false;
    private float scaleX = 1;
    private float scaleY = 1;
    private boolean italic = false;
    private int offset;
    private int fontSize = 24;
    private boolean underline;
    private boolean reverse;
    private int lineSpacing = 4;

    public StyledTextParam() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // null or "" becomes " ", so getText never returns empty after setText; a fresh instance
        // still has null text until setText is called.
        if (TextUtils.isEmpty(text))
            this.text = " ";
        else
            this.text = text;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }


    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * Reads the 13 fields in exactly the order writeToParcel writes them; adding a field means
     * changing both methods together.
     */
    protected StyledTextParam(Parcel in) {
        text = in.readString();
        int tmpAlignment = in.readInt();
        // -1 means null; any other value indexes Alignment.values(), so 0 gives LEFT.
        this.alignment = tmpAlignment == -1 ? null : Alignment.values()[tmpAlignment];
        fontName = in.readString();
        fontPath = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 0 or 1.
        bold = in.readByte() != 0;
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        italic = in.readByte() != 0;
        offset = in.readInt();
        fontSize = in.readInt();
        underline = in.readByte() != 0;
        reverse = in.readByte() != 0;
        lineSpacing = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // A null alignment becomes -1, since ordinal() on null would throw.
        dest.writeInt(alignment == null ? -1 : alignment.ordinal());
        dest.writeString(fontName);
        dest.writeString(fontPath);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeInt(offset);
        dest.writeInt(fontSize);
        dest.writeByte((byte) (underline ? 1 : 0));
        dest.writeByte((byte) (reverse ? 1 : 0));
        dest.writeInt(lineSpacing);
    }

    public static final Creator<StyledTextParam> CREATOR = new Creator<StyledTextParam>() {
        @Override
        public StyledTextParam createFromParcel(Parcel in) {
            return new StyledTextParam(in);
        }

        @Override
        public StyledTextParam[] newArray(int size) {
            return new StyledTextParam[size];
        }
    };
}
