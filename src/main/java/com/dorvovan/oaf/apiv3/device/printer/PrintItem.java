/*
 * Holds one unit of a print job: either text with its font and style flags, or a bitmap, plus
 * layout values and a type byte. PrintConverter reads mode to choose text or bitmap handling, adds
 * margin to the rendered height, subtracts spacing from the 384-pixel line width, appends type to
 * the encoded data, and clones items to split long text.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;

public class PrintItem implements Cloneable {
    /**
     * Appended by PrintConverter as the last byte of each encoded page.
     */
    private byte type;
    /**
     * Cleared on every split line except the last.
     */
    private String caption;

    private int indent;
    /**
     * Added once to the rendered height.
     */
    private int margin;//上下边距
    /**
     * Subtracted from the 384-pixel width limit when text is split.
     */
    private int spacing = 0;

    /**
     * PrintConverter treats 0 as text and 1 as bitmap; other values produce no output.
     */
    private int mode;//打印文本或位图
    private String text;
    private int fontSize;
    private boolean underline = false;
    private boolean bold;
    private boolean doubleHeight = false;
    private boolean inverse = false;

    private Bitmap bitmap;
    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return bold;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public TextFormat getOptions() {
        return options;
    }

    public void setOptions(TextFormat options) {
        this.options = options;
    }

    private TextFormat options;



    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    @Override
    public Object clone() {
        PrintItem report = null;
        try {
            report = (PrintItem) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return report;
    }
}
