package com.torrovik.cardterminal.hal.k10;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.pos.sdk.beep.a_2;

/**
 * Success and error beeps differ only by the type value, 0 or 1, passed to the beep device.
 */
public class Buzzer implements BaseBuzzer {
    private a_2     beepDevice;

    private final int   SUCCESS_TYPE = 0;
    private final int   ERROR_TYPE = 1;

    public Buzzer(a_2 beepDevice) {
        this.beepDevice             = beepDevice;
    }

    @Override
    public void beepError() {
        beepDevice.a(ERROR_TYPE);
    }

    @Override
    public void beepSuccess() {
        beepDevice.a(SUCCESS_TYPE);
    }
}
