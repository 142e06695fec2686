package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 卡读卡模式
 */
public enum CardSource {
    /**
     * {@code 接触模式.}
     */
    FROM_ICC,
    /**
     * {@code 非接触模式.}
     */
    FROM_PICC
}
