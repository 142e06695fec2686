/*
 * Pairs a label string with an error code byte and the result code.
 */
package com.mf.mpos.pub.result;

public class LabelCodeResult extends  BaseResult {
    /**
     * 标签
     */
    public String label;
    /**
     * 错误码
     */
    public byte code;
}
