package com.dorvovan.libpboc;

/**
 * 交易参数结构体，由 EMV 内核（JNI）读取
 */
public class EmvTransData {
}
