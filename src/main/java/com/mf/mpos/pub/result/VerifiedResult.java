/*
 * Pairs data bytes with a flag saying whether they were verified.
 */
package com.mf.mpos.pub.result;

/**
 * 校验过的数据结果
 */
public class VerifiedResult extends BaseResult {

    public byte[] data;
    public boolean verified;
}
