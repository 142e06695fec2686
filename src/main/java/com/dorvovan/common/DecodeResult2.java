/*
 * Mutable holder for a decode outcome, made up of an int type, a text, a tag and a byte payload,
 * each set and read independently.
 */
package com.dorvovan.common;

public class DecodeResult2 {

    private String text;
    private int type;
    private String tag;
    private byte[] payload;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show through getPayload.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
