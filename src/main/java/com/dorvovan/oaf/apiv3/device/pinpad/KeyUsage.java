package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密钥使用类型
 */
public enum KeyUsage
{
    /**
     * 密钥功能定义, PIN加密密钥
     */
    PINKEY,

    /**
     * 密钥功能定义, MAC计算密钥
     */
    MACKEY,

    /**
     * 密钥功能定义, 数据加密传输密钥
     */
    TDKEY,

    /**
     * 密钥功能定义, 数据加密密钥
     */
    ENCRYPTIONKEY
}
