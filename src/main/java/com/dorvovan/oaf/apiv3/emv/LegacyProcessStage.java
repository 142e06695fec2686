package com.dorvovan.oaf.apiv3.emv;

/**
 * 旧版 EMV 内核的流程阶段
 */
public enum LegacyProcessStage {
    ENUM_UNKNOW,
    ENUM_GPO,
    ENUM_TERMINAL
}
