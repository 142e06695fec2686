package com.dorvovan.oaf.apiv3.emv;

/**
 * Deprecated enum; code that switches on it still has to handle all three modes.
 */
@Deprecated
public enum TransactionMode {

    /**
     * {@code 全交易模式}
     */
    FULL,
    /**
     * {@code 简化交易模式}
     */
    SIMPLE,
    /**
     * {@code QPASS交易模式}
     */
    QPASS

}
