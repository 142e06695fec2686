// Stand-in for the indicator lamps of the terminal's device service.
package com.pos.sdk.service;

import com.pos.sdk.led.Led;
import com.pos.sdk.led.LedColor;

import java.util.EnumSet;
import java.util.Set;

/**
 * One lamp per colour; keeps which are lit.
 */
public class LedDevice extends Led.LedStub {
    private final Set<LedColor> lit = EnumSet.noneOf(LedColor.class);

    @Override
    public synchronized void turnOn(LedColor color) {
        lit.add(color);
    }

    @Override
    public synchronized void turnOff(LedColor color) {
        lit.remove(color);
    }

    public synchronized boolean isLit(LedColor color) {
        return lit.contains(color);
    }
}
