/*
 * Switches one of the four coloured indicator LEDs on or off.
 */
package com.dorvovan.oaf.apiv3.device.led;

public interface LedController {
    void setState(LedColor color, boolean on);
}
