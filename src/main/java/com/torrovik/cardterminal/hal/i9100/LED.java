/*
 * Drives the four contactless indicator lights through the vendor LED driver singleton. The
 * int-based controlLED maps each contactless LED type to one driver colour number, and the enum
 * overload forwards to it. Any status other than LED_OFF switches the light on, so the requested
 * colour itself is not passed on. Driver exceptions are logged and swallowed.
 */
package com.torrovik.cardterminal.hal.i9100;

import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.led.LEDDriverImpl;

public class LED implements BaseLED {
    public static final int LED_BLUE = 1;
    public static final int LED_YELLOW = 2;
    public static final int LED_GREEN = 3;
    public static final int LED_RED = 4;
    private static final String TAG = LED.class.getName();
    private LEDDriverImpl led;

    public LED() {
        led = LEDDriverImpl.getInstance();
    }

    private void switchLed(int color, boolean turnOn) {
        try {
            if (turnOn) {
                led.turnOn(color);
            } else {
                led.turnOff(color);
            }
        } catch (Exception e) {
            Logger.instance().e(TAG, "Failed switch led:" + color);
        }
    }

    @Override
    public void controlLED(int ledType, int ledstatus) {
        // Only LED_OFF turns a light off; every other status value turns it on.
        boolean turnOn = ledstatus != LED_COLOR.LED_OFF.getValue();
        // Mapping: type 1 red, type 2 green, type 3 yellow, type 4 blue; an unknown type does
        // nothing.
        if (ledType == LED_TYPE.LED_CTLS_1.getValue()) {
            switchLed(LED_RED, turnOn);
        } else if (ledType == LED_TYPE.LED_CTLS_2.getValue()) {
            switchLed(LED_GREEN, turnOn);
        } else if (ledType == LED_TYPE.LED_CTLS_3.getValue()) {
            switchLed(LED_YELLOW, turnOn);
        } else if (ledType == LED_TYPE.LED_CTLS_4.getValue()) {
            switchLed(LED_BLUE, turnOn);
        }
    }

    @Override
    public void controlLED(LED_TYPE ledType, LED_COLOR ledColor) {
        controlLED(ledType.getValue(), ledColor.getValue());
    }

    @Override
    public boolean hasLED() {
        return true;
    }
}
