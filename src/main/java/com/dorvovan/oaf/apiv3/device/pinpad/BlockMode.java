package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 加密算法块式模式
 */
public enum BlockMode
{
    /**
     * ECB模式
     */
    ECB,

    /**
     * CBC模式
     */
    CBC,

    /**
     * OWF2 模式
     */
    OWF2

}
