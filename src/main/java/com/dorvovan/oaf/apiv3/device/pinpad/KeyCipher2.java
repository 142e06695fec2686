package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密钥算法标识的另一种描述
 */
public enum KeyCipher2
{
    /**
     * DES类型密钥
     */
    DES,

    /**
     * AES类型密钥
     */
    AES
}
