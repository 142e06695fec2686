/*
 * Plays a looping beep sample through a single-stream SoundPool for a given number of
 * milliseconds, or stops it when given zero. Loading and playing run as a task on the
 * ExecutorHolder executor. The first task loads the sample, preferring the private path over the
 * system path, and plays it from the load-complete callback; later tasks play the cached sample id
 * directly. A java.util.Timer stops the stream once the duration has passed and then discards
 * itself.
 */
package com.dorvovan.oaf.apiv3.device.beeper;

import android.media.SoundPool;

import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.executor.ExecutorHolder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPoolBeeper {
    private static final int DEFAULT_PRIORITY = 1;
    private static final int NO_STREAM = 0;
    /**
     * maxStreams is DEFAULT_PRIORITY (1), so at most one beep stream plays at a time.
     */
    final SoundPool soundPool = new SoundPool(DEFAULT_PRIORITY, Integer.MIN_VALUE, NO_STREAM);
    private static final String SYSTEM_BEEP_PATH = "/system/media/beep.wav";
    private static final String PRIVATE_BEEP_PATH = "/private2/media/beep.wav";

    /**
     * Zero means no sample is loaded yet; it is set as soon as load() returns, before loading
     * finishes.
     */
    int loadedSoundId;
    private int streamId;
    private Timer stopTimer;

    public void play(int msec) {
        // Zero stops the current beep at once: it cancels the pending stop timer and stops the
        // stream if one is recorded.
        if (msec == NO_STREAM) {
            if (this.stopTimer != null) {
                this.stopTimer.cancel();
                this.stopTimer = null;
            }

            if (this.streamId != 0) {
                this.stopStream(this.streamId);
                this.streamId = 0;
            }

            return;
        }

        ExecutorHolder.getInstance().execute(new BeepLoadTask(this, msec));
    }

    final void playTimed(final int sound, int msec) {
        // Loop -1 repeats the sample until it is stopped, so the length of the beep is set only by
        // the timer below.
        this.streamId = this.soundPool.play(sound, 0.5f, 0.5f, 1, -1, 1f);
        this.stopTimer = new Timer();
        // The task reads the streamId field when it fires, then cancels its own timer so that the
        // timer's thread ends.
        stopTimer.schedule(new TimerTask() {
            public void run() {
                stopStream(streamId);
                if (stopTimer != null) {
                    stopTimer.cancel();
                    stopTimer = null;
                }
            }
        }, msec);
    }

    private void stopStream(int streamId) {
        this.soundPool.stop(streamId);
    }

    class BeepLoadTask implements Runnable {
        final SoundPoolBeeper beeper;
        final int value;

        BeepLoadTask(SoundPoolBeeper beeper, int value) {
            this.beeper = beeper;
            this.value = value;
        }

        @Override
        public void run() {
            // If neither file exists nothing plays and loadedSoundId stays 0, so the next call
            // tries loading again.
            if (this.beeper.loadedSoundId == 0) {
                if (new File(SoundPoolBeeper.PRIVATE_BEEP_PATH).exists()) {
                    Logger2.log("",new Object[0]);
                    this.beeper.loadedSoundId = this.beeper.soundPool.load(SoundPoolBeeper.PRIVATE_BEEP_PATH, 1);
                    this.beeper.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            beeper.playTimed(beeper.loadedSoundId, value);
                        }
                    });
                } else {
                    Logger2.log("",new Object[0]);
                    if (new File(SoundPoolBeeper.SYSTEM_BEEP_PATH).exists()) {
                        this.beeper.loadedSoundId = this.beeper.soundPool.load(SoundPoolBeeper.SYSTEM_BEEP_PATH, 1);
                        this.beeper.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                Logger2.log("beep start",new Object[0]);
                                beeper.playTimed(beeper.loadedSoundId, value);
                            }

                        });
                    }else{
                        Logger2.log("",new Object[0]);
                    }
                }
            } else {
                this.beeper.playTimed(this.beeper.loadedSoundId, this.value);
            }
        }
    }

}
