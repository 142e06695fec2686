package com.torrovik.cardterminal.hal.i9100;

import android.device.MagManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

/**
 * The i9100's magnetic stripe reader with a card swiped through it: the firmware class is a
 * framework class of the device, so the tests put the reader in its place.
 */
@Implements(MagManager.class)
public class ShadowMagManager {
    private static String[] swiped;

    static synchronized void swipe(String track1, String track2, String track3) {
        swiped = new String[]{track1, track2, track3};
    }

    @Implementation
    protected int open() {
        return 0;
    }

    @Implementation
    protected int close() {
        return 0;
    }

    /** 0 once a card went through the reader. */
    @Implementation
    protected int checkCard() {
        synchronized (ShadowMagManager.class) {
            if (swiped != null) {
                return 0;
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    /** The tracks of the card swiped, each as a status byte, a length byte and the data. */
    @Implementation
    protected int getAllStripInfo(byte[] buffer) {
        String[] tracks;
        synchronized (ShadowMagManager.class) {
            tracks = swiped;
            swiped = null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String track : tracks) {
            byte[] data = track == null ? new byte[0] : track.getBytes();
            out.write(0);
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        byte[] all = out.toByteArray();
        System.arraycopy(all, 0, buffer, 0, all.length);
        return all.length;
    }
}
