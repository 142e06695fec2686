/*
 * Plays the terminal's two feedback tones through the device beeper: a longer tone (560) for
 * errors and a shorter one (150) for success.
 */
package com.torrovik.cardterminal.hal.n5;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;

public class Buzzer implements BaseBuzzer {
    private static final int BEEP_ERROR_DURATION_MS = 560;
    private static final int BEEP_OK_DURATION_MS = 150;

    private final Beeper beeper;

    public Buzzer(Beeper beeper) {
        this.beeper = beeper;
    }

    @Override
    public void beepError() {
        beeper.beep(BEEP_ERROR_DURATION_MS);
    }

    @Override
    public void beepSuccess() {
        beeper.beep(BEEP_OK_DURATION_MS);
    }
}
