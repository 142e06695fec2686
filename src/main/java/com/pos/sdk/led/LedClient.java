/*
 * Wraps a Led and swallows RemoteException from turnOn and turnOff, printing its stack trace, so
 * callers get no sign of a failed remote call.
 */
package com.pos.sdk.led;

import android.os.RemoteException;

import java.util.Objects;

public class LedClient {
    private final Led led;

    public LedClient(Led led) {
        this.led = Objects.requireNonNull(led);
    }

    public void turnOn(LedColor color) {
        try {
            led.turnOn(color);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void turnOff(LedColor color) {
        try {
            led.turnOff(color);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
