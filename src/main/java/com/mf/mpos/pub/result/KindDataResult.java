/*
 * Pairs a tag kind byte with its data bytes and the result code.
 */
package com.mf.mpos.pub.result;

public class KindDataResult extends BaseResult{

    /**
     * Tag 类型
     */
    public byte kind;

    public byte[] data;
}
