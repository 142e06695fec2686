package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * PIN block 格式（ISO 9564 格式 0 至 4）
 */
public enum PinBlockFormat {
    ISO9564FMT0,
    ISO9564FMT1,
    ISO9564FMT2,
    ISO9564FMT3,
    ISO9564FMT4
}
