/*
 * Pairs a text string with an error code byte through accessors; code defaults to 0 and text to
 * null.
 */
package com.mf.mpos.pub.result;

/**
 * 包含错误码的结果
 *
 */
public class TextCodeResult extends BaseResult {

    private byte code ;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }
}
