package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 表示加解密顺序
 */
public enum CryptoDirection
{
    /**
     * 加密
     */
    ENCRYPT,

    /**
     * 解密
     */
    DECRYPT
}
