package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 加密算法表示,包括DES, SM4, AES, DUKPT
 */
public enum CipherAlgorithm
{
    /**
     * DES算法
     */
    DES,

    /**
     * SM4算法
     */
    SM4,

    /**
     * AES算法
     */
    AES,

    /**
     * DUKPT
     */
    DUKPT,
}
