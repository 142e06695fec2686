/*
 * Switches one of the twelve MDB LEDs on or off.
 */
package com.dorvovan.oaf.apiv3.device.mdb.led;

/**
 * mdb专用的LED灯
 */
public interface MdbLedController {
    void setState(MdbLedColor mdbLedColor, boolean isOn);
}
