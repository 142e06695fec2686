/*
 * Four indicator LED colours; LedControllerImpl maps each to a device index.
 */
package com.dorvovan.oaf.apiv3.device.led;

public enum  LedColor {
    RED,
    GREEN,
    YELLOW,
    BLUE
}
