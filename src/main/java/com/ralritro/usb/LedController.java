/*
 * Switches the four contactless status LEDs through LcdExApi by turning an LED type into a bit
 * mask.
 */
package com.ralritro.usb;

import android.util.Log;

import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.LcdExApi;

public class LedController implements BaseLED {

    private final static String tag = "";

    public static final int ctlsLed1Mask = 0x01;
    public static final int ctlsLed2Mask = 0x02;
    public static final int ctlsLed3Mask = 0x04;
    public static final int ctlsLed4Mask = 0x08;

    @Override
    public void controlLED( final int ledType,  final int ledColor) {
        // Any color other than LED_OFF turns the LED on; the color itself is not passed on.
        final boolean switchOn = ledColor != LedController.LED_COLOR.LED_OFF.getValue();
        int ctlsLedMask = 0;
        // At most one mask bit is set per call; an unlisted type leaves the mask at 0, which is
        // still passed to the on or off call. Exceptions are logged, not thrown.
        try {
            if (ledType == LedController.LED_TYPE.LED_CTLS_1.getValue()) {
                ctlsLedMask |= ctlsLed1Mask;
            } else if (ledType == LedController.LED_TYPE.LED_CTLS_2.getValue()) {
                ctlsLedMask |= ctlsLed2Mask;
            } else if (ledType == LedController.LED_TYPE.LED_CTLS_3.getValue()) {
                ctlsLedMask |= ctlsLed3Mask;
            } else if (ledType == LedController.LED_TYPE.LED_CTLS_4.getValue()) {
                ctlsLedMask |= ctlsLed4Mask;
            }
            if (switchOn) {
                LcdExApi.LedLightOnEx_Api( ctlsLedMask);
            } else {
                LcdExApi.LedLightOffEx_Api( ctlsLedMask);
            }
        } catch (Exception e) {
            Logger.instance().e(tag, Log.getStackTraceString(e));
        }
    }

    @Override
    public void controlLED( final LedController.LED_TYPE ledType,  final LedController.LED_COLOR ledColor) {
        // Delegates to the int overload using the enums' values.
        controlLED(ledType.getValue(), ledColor.getValue());
    }

    @Override
    public boolean hasLED() {
        return true;
    }

}
