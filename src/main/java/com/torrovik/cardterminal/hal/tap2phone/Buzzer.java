package com.torrovik.cardterminal.hal.tap2phone;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.torrovik.cardterminal.hal.BaseBuzzer;

public class Buzzer implements BaseBuzzer {

    private static final int BEEP_OK_DURATION_MS = 150; // duration in milliseconds
    private static final int BEEP_ERROR_DURATION_MS = 560;
    private ToneGenerator toneGenerator;

    private synchronized ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
        }
        return toneGenerator;
    }

    @Override
    public void beepError() {
        // One tone generator on the alarm stream at full volume (100 is the maximum) is shared by
        // all beeps. startTone returns at once and the tone plays for the given milliseconds.
        final ToneGenerator toneGen = getToneGenerator();

        toneGen.startTone(ToneGenerator.TONE_PROP_NACK, BEEP_ERROR_DURATION_MS);
    }

    @Override
    public void beepSuccess() {
        final ToneGenerator toneGen = getToneGenerator();

        toneGen.startTone(93, BEEP_OK_DURATION_MS);
    }
}
