package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 简单型SM4 和AES 加密算法块式模式
 */
public enum SimpleBlockMode
{
    /**
     * ECB模式
     */
    ECB,

    /**
     * CBC模式
     */
    CBC
}
