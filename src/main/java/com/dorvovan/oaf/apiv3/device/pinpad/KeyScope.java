package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密钥索引处理范围
 */
public enum  KeyScope
{
    /**
     * 子密钥也进行计算
     */
    KEY_ALL,

    /**
     * 仅对K1进行计算
     */
    KEY_FIRST,

    /**
     * 仅对K2或K3进行计算，不包括K1
     */
    KEY_LAST
}
