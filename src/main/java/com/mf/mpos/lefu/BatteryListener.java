/*
 * Receives a BatteryLevel value, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface BatteryListener extends ErrorListener
{
    public abstract void onBatteryLevel(BatteryLevel paramBatteryLevel);
}
