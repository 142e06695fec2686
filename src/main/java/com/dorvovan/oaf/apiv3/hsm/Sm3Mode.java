/*
 * Lists SM3 digest modes; HsmServiceImpl sends each constant's ordinal as the native mode byte, so
 * declaration order matters.
 */
package com.dorvovan.oaf.apiv3.hsm;

public enum Sm3Mode {
    /**
     * 一次性计算摘要，用于短数据
     */
    SM3_TOTAL,
    /**
     * 分组计算摘要方式中的第一组
     */
    SM3_FIRST,
    /**
     * 分组计算摘要方式中的中间组
     */
    SM3_MID,
    /**
     * 分组计算摘要方式中的最后一组，最后一组数据长度任意
     */
    SM3_LAST,
}
