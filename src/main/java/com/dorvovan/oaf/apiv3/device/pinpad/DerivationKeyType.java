package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 表示DUKPT 密钥衍生密钥类型
 */
public enum DerivationKeyType
{
    /**
     * BDK 密钥
     */
    BDK,

    /**
     * IPEK 密钥
     */
    IPEK
}
