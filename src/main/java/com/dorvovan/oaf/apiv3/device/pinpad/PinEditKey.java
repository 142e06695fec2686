package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * 密码键盘编辑键的作用：清除全部或退格
 */
public enum PinEditKey {
    CLEAR,
    BACKSPACE
}
