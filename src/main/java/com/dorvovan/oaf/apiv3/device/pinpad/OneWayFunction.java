package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 明文密钥计算单向函数算法
 */
public enum OneWayFunction
{
    /**
     * OWF算法
     */
    OWF,

    /**
     * OWF2算法
     */
    OWF2,

    /**
     * OWF3算法
     */
    OWF3,

    /**
     * GOWF算法
     */
    GOWF
}
