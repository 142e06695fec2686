// Stand-in for the P2000L vendor SDK's tty device (its native serial port driver). A device node
// is a pair of byte queues: what the app writes goes to the far end, what the far end sends waits
// to be read.
package com.odm.tty;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class TtyDevice {
    private static final Map<String, Line> lines = new HashMap<>();

    private final String path;
    private Line line;

    public TtyDevice(String path) {
        this.path = path;
    }

    /**
     * The far end of the device node at path; it exists once plugged.
     */
    public static synchronized Line plug(String path) {
        return lines.computeIfAbsent(path, p -> new Line());
    }

    public static synchronized void unplug(String path) {
        lines.remove(path);
    }

    public int ttyOpen(int flags) {
        synchronized (TtyDevice.class) {
            line = lines.get(path);
        }
        return line == null ? -1 : 0;
    }

    public boolean isOpened() {
        return line != null;
    }

    public int ttyClose() {
        if (line == null) {
            return -1;
        }
        line = null;
        return 0;
    }

    public int ttyInit(int baud, byte byteSize, byte stopBit, byte parity) {
        if (line == null || baud <= 0) {
            return -1;
        }
        line.baud = baud;
        return 0;
    }

    public int ttyUsbInit(boolean flowControl) {
        return line == null ? -1 : 0;
    }

    public int ttyWrite(byte[] data, int length) {
        if (line == null) {
            return -1;
        }
        synchronized (line) {
            line.toFarEnd.write(data, 0, length);
        }
        return length;
    }

    public int ttyRead(byte[] buffer) {
        return ttyRead(buffer, buffer.length);
    }

    public int ttyRead(byte[] buffer, int length) {
        if (line == null) {
            return -1;
        }
        synchronized (line) {
            byte[] pending = line.fromFarEnd.toByteArray();
            int count = Math.min(length, pending.length);
            System.arraycopy(pending, 0, buffer, 0, count);
            line.fromFarEnd.reset();
            line.fromFarEnd.write(pending, count, pending.length - count);
            return count;
        }
    }

    public static class Line {
        private final ByteArrayOutputStream toFarEnd = new ByteArrayOutputStream();
        private final ByteArrayOutputStream fromFarEnd = new ByteArrayOutputStream();
        private int baud;

        public synchronized void send(byte[] data) {
            fromFarEnd.write(data, 0, data.length);
        }

        public synchronized byte[] received() {
            return toFarEnd.toByteArray();
        }

        public synchronized int getBaud() {
            return baud;
        }
    }
}
