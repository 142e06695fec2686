package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 卡品牌
 */
@Deprecated
public enum LegacyCardBrand {
    /**
     * {@code payWave.}
     */
    PAYWAVE,
    /**
     * {@code payPass.}
     */
    PAYPASS,
    /**
     * {@code qPboc.}
     */
    QPBOC,
    /**
     * {@code 美国运通.}
     */
    AMEX,
    /**
     * {@code Discover}
     */
    DISCOVER,
    /**
     * {@code JCB}
     */
    JCB
}
