package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description EMV交易，STATUS操作类型
 */
public enum EmvStatus {
    /**
     * {@code 应用选择未被接受}
     */
    APP_SELECTION_IS_NOT_ACCEPTED,
    /**
     * {@code 脱机PIN错误，重新输入}
     */
    OFFLINE_PIN_INCORRECT_TRY_AGAIN,
    /**
     * {@code 脱机PIN错误}
     */
    OFFLINE_PIN_INCORRECT,
    /**
     * {@code 脱机PIN正确}
     */
    OFFLINE_PIN_CORRECT
}
