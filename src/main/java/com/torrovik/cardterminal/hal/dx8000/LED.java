/*
 * Maps the four LED_CTLS types to lights 1 to 4 on the device LED service and switches them on or
 * off. The enum overload forwards to the int version.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.led.ULed;

public class LED implements BaseLED {
    private final String TAG = LED.class.getCanonicalName();

    private final ULed led;
    private final Logger logger;

    public LED(ULed led) {
        this.led = led;
        logger = Logger.instance();
    }

    @Override
    public void controlLED(int type, int color) {
        // Color only decides on or off. Any value other than LED_OFF lights the LED, and which
        // color is asked for has no effect.
        boolean isOn = color != LED_COLOR.LED_OFF.getValue();

        try {
            // Types other than the four CTLS ones are ignored. A RemoteException is logged and not
            // rethrown.
            if (type == LED_TYPE.LED_CTLS_1.getValue()) {
                if (isOn) {
                    led.turnOn(1);
                } else {
                    led.turnOff(1);
                }
            } else if (type == LED_TYPE.LED_CTLS_2.getValue()) {
                if (isOn) {
                    led.turnOn(2);
                } else {
                    led.turnOff(2);
                }
            } else if (type == LED_TYPE.LED_CTLS_3.getValue()) {
                if (isOn) {
                    led.turnOn(3);
                } else {
                    led.turnOff(3);
                }
            } else if (type == LED_TYPE.LED_CTLS_4.getValue()) {
                if (isOn) {
                    led.turnOn(4);
                } else {
                    led.turnOff(4);
                }
            }
        } catch (RemoteException e) {
            logger.e(TAG, "ControlLED exception " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void controlLED(LED_TYPE type, LED_COLOR color) {
        controlLED(type.getValue(), color.getValue());
    }

    @Override
    public boolean hasLED() {
        return true;
    }

}
