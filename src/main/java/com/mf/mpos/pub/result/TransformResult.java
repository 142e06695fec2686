package com.mf.mpos.pub.result;

/**
 * input and output stay null until assigned.
 */
public class TransformResult  extends BaseResult{
    /**
     * 输入
     */
    public byte[] input;
    /**
     * 输出
     */
    public byte[] output;
}
