// Stand-in for the P2000L magnetic stripe reader.
package com.pos.sdk.cardreader;

/**
 * A swipe on the open reader leaves its tracks until they are read; detect gives 0 then.
 * getTraceData takes the track number 1 to 3.
 */
public class PosMagCardReader {
    private final byte[][] tracks = new byte[3][];
    private boolean open;
    private boolean swiped;

    public synchronized boolean swipe(String track1, String track2, String track3) {
        if (!open) {
            return false;
        }
        tracks[0] = track1 == null ? null : track1.getBytes();
        tracks[1] = track2 == null ? null : track2.getBytes();
        tracks[2] = track3 == null ? null : track3.getBytes();
        swiped = true;
        return true;
    }

    public synchronized int open() {
        if (open) {
            return -1;
        }
        open = true;
        swiped = false;
        return 0;
    }

    public synchronized int close() {
        boolean wasOpen = open;
        open = false;
        swiped = false;
        return wasOpen ? 0 : -1;
    }

    public synchronized int detect() {
        return open && swiped ? 0 : -1;
    }

    public synchronized byte[] getTraceData(int track) {
        if (!swiped || track < 1 || track > 3) {
            return null;
        }
        return tracks[track - 1] == null ? null : tracks[track - 1].clone();
    }
}
