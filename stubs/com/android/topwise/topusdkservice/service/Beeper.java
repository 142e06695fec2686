// Stand-in for the terminal vendor's buzzer module (not served by any registry): sounds each beep
// as a tone for its duration and keeps the list of beeps (mode, duration in ms).
package com.android.topwise.topusdkservice.service;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.topwise.cloudpos.aidl.buzzer.AidlBuzzer;

import java.util.ArrayList;
import java.util.List;

public class Beeper extends AidlBuzzer.Stub {
    private final List<int[]> beeps = new ArrayList<>();

    @Override
    public synchronized void beep(int mode, int duration) {
        beeps.add(new int[]{mode, duration});
        ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        tone.startTone(mode == 1 ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK, duration);
        tone.release();
    }

    public synchronized List<int[]> getBeeps() {
        return new ArrayList<>(beeps);
    }
}
