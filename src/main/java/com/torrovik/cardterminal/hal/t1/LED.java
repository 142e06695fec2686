/*
 * Switches the contactless indicator LEDs through AidlLed, mapping each of four LED_TYPE values to
 * a service LED number and treating any status other than off as on.
 */
package com.torrovik.cardterminal.hal.t1;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseLED;
import com.topwise.cloudpos.aidl.led.AidlLed;

public class LED implements BaseLED {
    private AidlLed led;
    public LED(AidlLed led){
        this.led = led;
    }
    @Override
    public void controlLED(int index, int status) {
        // Only on or off reaches the hardware: every status other than LED_OFF lights the LED.
        boolean open = status != LED_COLOR.LED_OFF.getValue();
        try {
            // CTLS_1 goes to service LED 4, CTLS_2 to 2, CTLS_3 to 1 and CTLS_4 to 3; any other
            // index is ignored, and a RemoteException is only printed.
            if (index == LED_TYPE.LED_CTLS_1.getValue()) {
                led.setLed(4, open);
            } else if (index == LED_TYPE.LED_CTLS_2.getValue()) {
                led.setLed(2, open);
            } else if (index == LED_TYPE.LED_CTLS_3.getValue()) {
                led.setLed(1, open);
            } else if (index == LED_TYPE.LED_CTLS_4.getValue()) {
                led.setLed(3, open);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void controlLED(LED_TYPE index, LED_COLOR status) {
        controlLED(index.getValue(), status.getValue());
    }

    /**
     * Reports true unconditionally.
     */
    @Override
    public boolean hasLED() {
        return true;
    }
}
