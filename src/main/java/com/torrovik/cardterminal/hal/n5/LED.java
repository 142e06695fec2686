/*
 * Drives the terminal's four contactless status lights through the SDK LED controller, mapping
 * LED_CTLS_1 to LED_CTLS_4 to blue, yellow, green and red.
 */
package com.torrovik.cardterminal.hal.n5;

import com.torrovik.cardterminal.hal.BaseLED;
import com.dorvovan.oaf.apiv3.device.led.LedController;
import com.dorvovan.oaf.apiv3.device.led.LedColor;

public class LED implements BaseLED {
    private final LedController ledDevice;

    public LED(LedController ledController) {
        this.ledDevice = ledController;
    }

    @Override
    public void controlLED(int ledType, int color) {
        // Any color other than LED_OFF turns the light on. The type, not the color value, picks
        // the lamp, and unknown types are ignored.
        boolean isOn = color != LED_COLOR.LED_OFF.getValue();
        if (ledType == LED_TYPE.LED_CTLS_1.getValue()) {
            ledDevice.setState(LedColor.BLUE, isOn);
        } else if (ledType == LED_TYPE.LED_CTLS_2.getValue()) {
            ledDevice.setState(LedColor.YELLOW, isOn);
        } else if (ledType == LED_TYPE.LED_CTLS_3.getValue()) {
            ledDevice.setState(LedColor.GREEN, isOn);
        } else if (ledType == LED_TYPE.LED_CTLS_4.getValue()) {
            ledDevice.setState(LedColor.RED, isOn);
        }
    }

    @Override
    public void controlLED(LED_TYPE led, LED_COLOR color) {
        controlLED(led.getValue(), color.getValue());
    }

    @Override
    public boolean hasLED() {
        return true;
    }
}
