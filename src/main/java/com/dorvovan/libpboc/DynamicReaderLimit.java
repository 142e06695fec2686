package com.dorvovan.libpboc;

/**
 * 非接动态限额（DRL）结构体，由 EMV 内核（JNI）读取
 */
public class DynamicReaderLimit {
}
