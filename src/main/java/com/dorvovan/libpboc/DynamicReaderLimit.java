package com.dorvovan.libpboc;

/**
 * 非接动态限额（DRL）结构体，由 EMV 内核（JNI）读取
 */
public class DynamicReaderLimit {
    /** AID 长度 */
    public byte aidLen;
    /** AID */
    public byte[] aid = new byte[16];
    /** 限额标志位 */
    public byte[] drlFlags = new byte[1];
    /** 三个限额，各为 6 字节 BCD 金额 */
    public byte[] limitA = new byte[6];
    public byte[] limitB = new byte[6];
    public byte[] limitC = new byte[6];
}
