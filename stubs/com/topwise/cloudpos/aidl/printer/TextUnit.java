// Stand-in for the terminal vendor SDK's TextUnit (not served by any registry): one line of text of
// a PrintTemplate with its font size, alignment and inversion.
package com.topwise.cloudpos.aidl.printer;

public class TextUnit {
    private final String text;
    private final int fontSize;
    private final Align align;
    private boolean reverse;

    public TextUnit(String text, int fontSize, Align align) {
        this.text = text;
        this.fontSize = fontSize;
        this.align = align;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Align getAlign() {
        return align;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
