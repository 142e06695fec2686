/*
 * Holds command timeouts in milliseconds, which getTimeout implementations return as defaults.
 * Several constants share the same value.
 */
package com.sdk.common.messages.aria.common;

/**
 * Таймауты команд.
 */
public class AriaTimeouts {
    public static final int TIMEOUT_3000_MS = 3000;
    public static final int TIMEOUT_10000_MS = 10000;
    public static final int TIMEOUT_1500_MS = 1500;
    public static final int TIMEOUT_30000_MS = 30000;
    public static final int TIMEOUT_180000_MS = 180000;
    public static final int TIMEOUT_15000_MS = 15000;
    public static final int TIMEOUT_45000_MS = 45000;
    public static final int TIMEOUT_30000_MS_ALT = 30000;
    public static final int TIMEOUT_30000_MS_ALT2 = 30000;
    public static final int TIMEOUT_60000_MS = 60000;
    public static final int TIMEOUT_45000_MS_ALT = 45000;
    public static final int TIMEOUT_100_MS = 100;
    public static final int TIMEOUT_2500_MS = 2500;
    public static final int TIMEOUT_1500_MS_ALT = 1500;
    public static final int TIMEOUT_90000_MS = 90000;
    public static final int TIMEOUT_30000_MS_ALT3 = 30000;
    public static final int TIMEOUT_30000_MS_ALT4 = 30000;
    public static final int TIMEOUT_3500_MS = 3500;
    public static final int TIMEOUT_300000_MS = 300000;
    /**
     * Zero makes run wait for an activity with a null timeout. LocalFlowEcrResultCommand skips its
     * form when the timeout is not above 0.
     */
    public static final int NO_TIMEOUT = 0;
}
