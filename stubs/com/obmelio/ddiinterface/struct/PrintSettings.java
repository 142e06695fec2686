/*
 * Stand-in for the native driver library's text print settings struct
 * (com.obmelio.ddiinterface.struct): alignment, margin, font and scaling of a line of text.
 */
package com.obmelio.ddiinterface.struct;

public class PrintSettings {
    private int alignment;
    private int leftMargin;
    private int fontId;
    private int fontStyle;
    private int widthScale;
    private int heightScale;
    private int charSpacing;

    /** 0 left, 1 centre, 2 right */
    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** in characters */
    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getWidthScale() {
        return widthScale;
    }

    public void setWidthScale(int widthScale) {
        this.widthScale = widthScale;
    }

    public int getHeightScale() {
        return heightScale;
    }

    public void setHeightScale(int heightScale) {
        this.heightScale = heightScale;
    }

    public int getCharSpacing() {
        return charSpacing;
    }

    public void setCharSpacing(int charSpacing) {
        this.charSpacing = charSpacing;
    }
}
