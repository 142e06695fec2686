// Stand-in for the terminal vendor's LED module (not served by any registry): four LEDs, numbered
// 1 to 4, each on or off.
package com.android.topwise.topusdkservice.service;

import com.topwise.cloudpos.aidl.led.AidlLed;

public class Leds extends AidlLed.Stub {
    private final boolean[] on = new boolean[5];

    @Override
    public synchronized boolean setLed(int led, boolean on) {
        if (led < 1 || led > 4) return false;
        this.on[led] = on;
        return true;
    }

    public synchronized boolean isOn(int led) {
        return led >= 1 && led <= 4 && on[led];
    }
}
