package com.torrovik.cardterminal.hal.p2000l;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.basewin.services.BeeperBinder;

/**
 * Plays tones through ToneGenerator on the alarm stream at full volume (100).
 */
public class Buzzer implements BaseBuzzer {

    private static final String TAG = Buzzer.class.getName();

    private static final int BEEP_ERROR_DURATION_MS = 560;
    private static final int BEEP_OK_DURATION_MS = 150;
    private BeeperBinder beeper;
    private ToneGenerator toneGenerator;

    Buzzer(BeeperBinder beeper) {
        this.beeper = beeper;
    }

    private synchronized ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
        }
        return toneGenerator;
    }

    @Override
    public void beepError() {
        // One ToneGenerator is shared by all beeps. startTone returns at once, and the tone
        // then lasts for the given duration.
        ToneGenerator toneGenerator = getToneGenerator();
        // 92 is a ToneGenerator tone type id
        toneGenerator.startTone(92, BEEP_ERROR_DURATION_MS);
    }

    @Override
    public void beepSuccess() {
        ToneGenerator toneGenerator = getToneGenerator();
        // 93 is a ToneGenerator tone type id
        toneGenerator.startTone(93, BEEP_OK_DURATION_MS);
    }
}
