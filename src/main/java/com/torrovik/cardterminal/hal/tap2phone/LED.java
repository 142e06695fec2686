/*
 * Reports that there is no LED, and both controlLED overloads do nothing.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import com.torrovik.cardterminal.hal.BaseLED;

public class LED implements BaseLED {

    @Override
    public boolean hasLED() {
        return false;
    }

    @Override
    public void controlLED(LED_TYPE ledType, LED_COLOR ledColor) {

    }

    @Override
    public void controlLED(int ledto, int states) {

    }

}
