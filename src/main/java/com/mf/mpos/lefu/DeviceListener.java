/*
 * Receives a DeviceInfo, or an error code and message through onError.
 */
package com.mf.mpos.lefu;

public abstract interface DeviceListener extends ErrorListener
{
    public abstract void onDeviceInfo(DeviceInfo paramDeviceInfo);
}
