package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 按键回显方式：明文或以 * 代替数字
 */
public enum PinEntryMode {
    PLAIN,
    PASSWORD
}
