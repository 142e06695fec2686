package com.torrovik.cardterminal.hal.n5;

import com.torrovik.cardterminal.hal.BaseLED;
import com.dorvovan.oaf.apiv3.device.led.a_2;
import com.dorvovan.oaf.apiv3.device.led.c_2;

public class LED implements BaseLED {
    private final a_2 ledDevice;

    public LED(a_2 ledController) {
        this.ledDevice = ledController;
    }

    @Override
    public void controlLED(int ledType, int color) {
        // Any colour other than LED_OFF switches the LED on. The lit colour is fixed by the LED
        // position, not by the colour argument.
        boolean isOn = color != LED_COLOR.LED_OFF.getValue();
        // Only the four contactless LEDs are mapped; any other type is ignored.
        if (ledType == LED_TYPE.LED_CTLS_1.getValue()) {
            ledDevice.a(c_2.BLUE, isOn);
        } else if (ledType == LED_TYPE.LED_CTLS_2.getValue()) {
            ledDevice.a(c_2.YELLOW, isOn);
        } else if (ledType == LED_TYPE.LED_CTLS_3.getValue()) {
            ledDevice.a(c_2.GREEN, isOn);
        } else if (ledType == LED_TYPE.LED_CTLS_4.getValue()) {
            ledDevice.a(c_2.RED, isOn);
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
