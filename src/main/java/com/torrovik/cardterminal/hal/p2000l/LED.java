/*
 * Maps the four contactless LED types of BaseLED onto device LED indices and switches each one on
 * or off through LEDBinder. The colour argument decides only on versus off.
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.util.Log;

import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.LEDBinder;

public class LED implements BaseLED {

    private static final String TAG = LED.class.getName();

    /**
     * Index values passed to LEDBinder.enableLedIndex, one for each contactless LED type.
     */
    public static final int LED_BLUE    = 0x10;
    public static final int LED_RED     = 0x80;
    public static final int LED_GREEN   = 0x20;
    public static final int LED_YELLOW  = 0x40;

    private LEDBinder ledDevice;

    public LED(LEDBinder ledDevice) {
        this.ledDevice = ledDevice;
    }

    @Override
    public void controlLED(final int led_type, final int led_color) {
        // Any value other than LED_OFF turns the LED on; the particular colour value plays no
        // further part.
        boolean ledState = (led_color != LED_COLOR.LED_OFF.getValue());

        try {
            // Unmatched type values fall through every branch and do nothing.
            if (led_type == BaseLED.LED_TYPE.LED_CTLS_1.getValue()) {
                ledDevice.enableLedIndex(LED.LED_BLUE, ledState);
            } else if (led_type == BaseLED.LED_TYPE.LED_CTLS_2.getValue()) {
                ledDevice.enableLedIndex(LED.LED_RED, ledState);
            } else if (led_type == BaseLED.LED_TYPE.LED_CTLS_3.getValue()) {
                ledDevice.enableLedIndex(LED.LED_GREEN, ledState);
            } else if (led_type == BaseLED.LED_TYPE.LED_CTLS_4.getValue()){
                ledDevice.enableLedIndex(LED.LED_YELLOW, ledState);
            }
        } catch (Exception e) {
            // Device exceptions are logged and not rethrown, so callers see no failure.
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void controlLED(final LED_TYPE led_type, final LED_COLOR led_color) {
        // Delegates to the int overload using the enums' numeric values.
        controlLED(led_type.getValue(), led_color.getValue());
    }


    @Override
    public boolean hasLED() {
        return true;
    }
}
