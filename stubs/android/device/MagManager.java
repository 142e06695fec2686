// Stand-in for the i9100 firmware's magnetic stripe reader (android.device.MagManager, a framework
// class of the device, not in the tree, not served by a registry). A card goes through the reader
// through swipe(); once open, the reader reports it and hands out its tracks once.
package android.device;

import java.io.ByteArrayOutputStream;

public class MagManager {
    /** One polling cycle of the reader, in milliseconds. */
    private static final int POLL_MS = 20;

    private static String[] swiped;

    private boolean open;

    // ---- the world around the reader ----

    /**
     * A card with these tracks (null for a track it has not) goes through the reader.
     */
    public static synchronized void swipe(String track1, String track2, String track3) {
        swiped = new String[]{track1, track2, track3};
    }

    // ---- the reader ----

    public int open() {
        open = true;
        return 0;
    }

    public int close() {
        open = false;
        return 0;
    }

    /**
     * 0 once a card went through the open reader, else -1 after one polling cycle.
     */
    public int checkCard() {
        synchronized (MagManager.class) {
            if (open && swiped != null) {
                return 0;
            }
        }
        try {
            Thread.sleep(POLL_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    /**
     * The tracks of the card swiped, each as a status byte, a length byte and the data; the
     * length of all, or -1 when no card went through the open reader.
     */
    public int getAllStripInfo(byte[] buffer) {
        String[] tracks;
        synchronized (MagManager.class) {
            tracks = open ? swiped : null;
            if (tracks != null) {
                swiped = null;
            }
        }
        if (tracks == null) {
            return -1;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String track : tracks) {
            byte[] data = track == null ? new byte[0] : track.getBytes();
            out.write(0);
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        byte[] all = out.toByteArray();
        System.arraycopy(all, 0, buffer, 0, Math.min(all.length, buffer.length));
        return all.length;
    }
}
