package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 表示密码键盘位置
 */
public enum PinpadLocation
{
    /**
     * 内置密码键盘
     */
    INTERNAL,

    /**
     * 外置密码键盘
     */
    EXTERNAL
}
