/*
 * Plays success and error beeps by passing type code 0 or 1 to the SDK BeepController.
 */
package com.torrovik.cardterminal.hal.k10;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.pos.sdk.beep.BeepController;

public class Buzzer implements BaseBuzzer {
    private BeepController beepDevice;

    /**
     * These codes are passed to beep unchanged.
     */
    private final int   SUCCESS_TYPE = 0;
    private final int   ERROR_TYPE = 1;

    public Buzzer(BeepController beepDevice) {
        this.beepDevice             = beepDevice;
    }

    @Override
    public void beepError() {
        beepDevice.beep(ERROR_TYPE);
    }

    @Override
    public void beepSuccess() {
        beepDevice.beep(SUCCESS_TYPE);
    }
}
