package com.dorvovan.oaf.apiv3.emv;

/**
 * @Description 处理阶段
 */
public enum ProcessStage {
    /**
     * {@code 未知.}
     */
    ENUM_UNKNOW,
    /**
     * {@code GPO}
     */
    ENUM_GPO,
    /**
     * {@code 终端}
     */
    ENUM_TERMINAL
}
