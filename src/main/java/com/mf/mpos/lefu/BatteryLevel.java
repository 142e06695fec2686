/*
 * Six battery states declared from BAD_BATTERY up to FULL_BATTERY, delivered by BatteryListener.
 */
package com.mf.mpos.lefu;

public enum BatteryLevel
{
    BAD_BATTERY, NEED_CHARGE, LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY, FULL_BATTERY;

    private BatteryLevel() {
    }
}
