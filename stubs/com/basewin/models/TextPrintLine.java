// Stand-in for the P2000L vendor SDK's text print line.
package com.basewin.models;

public class TextPrintLine extends PrintLine {
    private int size;
    private boolean bold;
    private boolean invert;
    private String content;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isInvert() {
        return invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
