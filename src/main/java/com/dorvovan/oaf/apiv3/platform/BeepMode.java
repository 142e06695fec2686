/*
 * Three beep modes; setBeepMode passes them on as codes 0, 1 and 2.
 */
package com.dorvovan.oaf.apiv3.platform;

public enum BeepMode {
    /**
     * 使用系统默认蜂鸣
     */
    BEEP_MODE_SYSTEM_DEFAULT,

    /**
     * 使用客制化音量
     */
    BEEP_MODE_CUSTOM,

    /**
     * 跟随系统音量
     */
    BEEP_MODE_SYSTEM_VOLUME
}
