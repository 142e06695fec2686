package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 数据源
 */
public enum DataSource {
    /**
     * {@code 从内核获取}
     */
    FROM_KERNEL,
    /**
     * {@code 从卡获取}
     */
    FROM_CARD
}
