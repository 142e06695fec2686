/*
 * Lists the hardware models that TerminalFactory can set up a terminal layer for.
 */
package com.sdk.pos;

public enum Device {
    CENTERM_K10,
    INGENICO_DX_8000,
    DORVOVAN_N5,
    SMART_PEAK_P2000L,
    SUNMI_P2,
    TOPWISE_T1,
    SELDERIX_I9100,
    TAP2PHONE,
    DORVAFEN,
}
