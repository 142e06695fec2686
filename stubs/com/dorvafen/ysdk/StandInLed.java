// Stand-in for the LEDs of the vendor's device service (package com.dorvafen.ysdk): it keeps the
// colour each LED shows (0 off).
package com.dorvafen.ysdk;

import com.dorvafen.yapi.device.led.LedDriver;

import java.util.HashMap;
import java.util.Map;

public class StandInLed extends LedDriver.Stub {
    private final Map<Integer, Integer> colours = new HashMap<>();

    @Override
    public synchronized void setLed(int index, int color) {
        colours.put(index, color);
    }

    public synchronized int getColour(int index) {
        return colours.getOrDefault(index, 0);
    }
}
