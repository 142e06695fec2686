package com.mf.mpos.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Follows the headset jack the audio reader is plugged into (HEADSET_PLUG, extra "state" 1 when
 * plugged) and turns the music stream to its highest volume when it is plugged, as the audio link
 * needs.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    private final AudioManager audioManager;
    public boolean plugged;

    public HeadsetPlugReceiver(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
            return;
        }
        plugged = intent.getIntExtra("state", 0) == 1;
        if (plugged && audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }
}
