/*
 * Wraps a single text string alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class TextResult extends  BaseResult{

    /**
     * 文本结果
     */
    public String text;

}
