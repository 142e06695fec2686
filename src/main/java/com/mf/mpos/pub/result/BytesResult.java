/*
 * Wraps one byte array of result data alongside the inherited result code.
 */
package com.mf.mpos.pub.result;

public class BytesResult extends  BaseResult{

    /**
     *  数据结果
     */
    public byte[] bytes;

}
