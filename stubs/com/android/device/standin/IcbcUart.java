/*
 * Stand-in for the i9100's UART library ICBC_UART (the native methods of com.android.device.serial,
 * not in the tree, not served by a registry), as a Robolectric shadow. A port is a line plugged at
 * its device node: what the terminal writes goes to the far end, what the far end sends waits to
 * be read. The arguments are taken as Serial_Utils passes them: read(fd, buffer, length, seconds).
 */
package com.android.device.standin;

import com.android.device.serial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Implements(serial.class)
public class IcbcUart {
    private static final Map<String, Line> lines = new HashMap<>();
    private static final Map<Integer, Line> open = new HashMap<>();
    private static int nextFd = 3;

    /**
     * The far end of the port at path. Serial_Utils opens only a node the host lets it read and
     * write, so the node is made when the host has none.
     */
    public static synchronized Line plug(String path) throws IOException {
        Line line = lines.get(path);
        if (line == null) {
            File node = new File(path);
            line = new Line(!node.exists() && node.createNewFile() ? node : null);
            lines.put(path, line);
        }
        return line;
    }

    public static synchronized void unplug(String path) {
        Line line = lines.remove(path);
        if (line != null) {
            open.values().removeIf(l -> l == line);
            if (line.madeNode != null) {
                line.madeNode.delete();
            }
        }
    }

    /** The library is this stand-in, so there is nothing to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** A file descriptor for the line plugged at path, -1 when none is or the baud rate is not. */
    @Implementation
    protected static synchronized int icbc_uartopen(String path, int baudrate, int databyte, int paritybit,
                                                    int stopbit, int flow_ctrl) {
        Line line = lines.get(path);
        if (line == null || baudrate <= 0) {
            return -1;
        }
        open.put(nextFd, line);
        return nextFd++;
    }

    @Implementation
    protected static synchronized int icbc_uartclose(int fd) {
        return open.remove(fd) == null ? -1 : 0;
    }

    @Implementation
    protected static int icbc_uartwrite(int fd, byte[] buffer, int len) {
        Line line = line(fd);
        if (line == null || len < 0 || len > buffer.length) {
            return -1;
        }
        synchronized (line) {
            line.toFarEnd.write(buffer, 0, len);
        }
        return len;
    }

    /**
     * Waits up to the given seconds for bytes from the far end; the count read into buffer, 0
     * when none came, -1 on a closed descriptor.
     */
    @Implementation
    protected static int icbc_uartread(int fd, byte[] buffer, int length, int seconds) {
        Line line = line(fd);
        if (line == null) {
            return -1;
        }
        long end = System.currentTimeMillis() + seconds * 1000L;
        synchronized (line) {
            try {
                while (line.fromFarEnd.size() == 0 && System.currentTimeMillis() < end) {
                    line.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] pending = line.fromFarEnd.toByteArray();
            int count = Math.min(Math.min(length, buffer.length), pending.length);
            System.arraycopy(pending, 0, buffer, 0, count);
            line.fromFarEnd.reset();
            line.fromFarEnd.write(pending, count, pending.length - count);
            return count;
        }
    }

    private static synchronized Line line(int fd) {
        return open.get(fd);
    }

    public static class Line {
        private final ByteArrayOutputStream toFarEnd = new ByteArrayOutputStream();
        private final ByteArrayOutputStream fromFarEnd = new ByteArrayOutputStream();
        private final File madeNode;

        Line(File madeNode) {
            this.madeNode = madeNode;
        }

        public synchronized void send(byte[] data) {
            fromFarEnd.write(data, 0, data.length);
            notifyAll();
        }

        /** What the terminal wrote, taken off the line. */
        public synchronized byte[] received() {
            byte[] data = toFarEnd.toByteArray();
            toFarEnd.reset();
            return data;
        }
    }
}
