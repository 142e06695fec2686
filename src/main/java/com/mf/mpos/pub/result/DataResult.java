package com.mf.mpos.pub.result;

/**
 * 二进制结果
 *
 */
public class DataResult extends BaseResult {

    /**
     * 数据
     */
    public byte[] data;
}
