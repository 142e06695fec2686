package com.mf.mpos.pub.result;

/**
 * 二进制结果
 */
public class RawResult extends BaseResult{

    /*
     * 基本结果
     */
    public byte[] raw;
}
