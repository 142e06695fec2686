package com.mf.mpos.yeepay2;

/**
 * The battery level the reader reports (0 to 5 in SystemInfoResult.state) as the percentage text
 * the listener gets.
 */
public class BatteryLevelUtil {
    public static String formatLevel(byte state) {
        return String.valueOf(state * 100 / 5);
    }
}
