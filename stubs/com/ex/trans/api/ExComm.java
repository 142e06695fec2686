// Stand-in for the transport layer of the external PIN pad SDK (its native core): every API call
// goes to the PIN pad as one request frame through the serial operations the app installs, and
// the PIN pad answers with one response frame.
//
// Request:  STX, command, argument count, each argument as a 2-byte length and its bytes, LRC.
// Response: STX, 4-byte status, result count, each result as a 2-byte length and its bytes, LRC.
// LRC is the XOR of every byte after STX. Numbers are big-endian.
package com.ex.trans.api;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExComm {
    public static final byte STX = 0x02;

    public static final int CMD_CHECK_STATE = 0x01;
    public static final int CMD_GET_NAME = 0x02;
    public static final int CMD_READ_SN = 0x03;
    public static final int CMD_GET_VERSION = 0x04;
    public static final int CMD_WRITE_MKEY = 0x10;
    public static final int CMD_WRITE_WKEY = 0x11;
    public static final int CMD_WRITE_KEY = 0x12;
    public static final int CMD_DES = 0x13;
    public static final int CMD_MAC = 0x14;
    public static final int CMD_PRE_GET_PWD = 0x15;
    public static final int CMD_GET_PWD = 0x16;
    public static final int CMD_SCR_CLS = 0x20;
    public static final int CMD_SCR_DISP = 0x21;
    public static final int CMD_SCR_FONT = 0x22;
    public static final int CMD_SCR_FACE = 0x23;
    public static final int CMD_SCR_BACKLIGHT = 0x24;
    public static final int CMD_QR_ENCODE = 0x25;
    public static final int CMD_SHOW_BMP = 0x26;
    public static final int CMD_BEEP = 0x27;
    public static final int CMD_LED_ON = 0x28;
    public static final int CMD_LED_OFF = 0x29;
    public static final int CMD_DEL_FILE = 0x2A;
    public static final int CMD_PICC_OPEN = 0x30;
    public static final int CMD_PICC_CLOSE = 0x31;
    public static final int CMD_PICC_CHECK = 0x32;
    public static final int CMD_PICC_APDU = 0x33;
    public static final int CMD_ICC_DETECT = 0x40;
    public static final int CMD_ICC_POWER_OFF = 0x41;
    public static final int CMD_ICC_APDU = 0x42;
    public static final int CMD_MAG_OPEN = 0x50;
    public static final int CMD_MAG_CLOSE = 0x51;
    public static final int CMD_MAG_SWIPED = 0x52;
    public static final int CMD_MAG_READ = 0x53;

    /** Status of a call whose frame could not be exchanged. */
    public static final int STATUS_NO_LINK = -1;

    private static final int READ_TIMEOUT_MS = 3000;
    private static final int PIN_TIMEOUT_MS = 70_000;
    private static IRs232Oper oper;

    /**
     * The app's serial operations: b sends, a(buffer, length) receives what has arrived (up to
     * length bytes), a(baud, data bits, stop bits, parity) sets the line.
     */
    public interface IRs232Oper {
        int b(byte[] bytSendBuff, int usSendLen);

        int a(byte[] bytRecvBuff, int usRecvLen);

        int a(int baundrate, int databit, int stopbit, int parity);
    }

    public static synchronized void setRs232Oper(IRs232Oper rs232Oper) {
        oper = rs232Oper;
    }

    /**
     * One exchange; the reply is null when no frame came back.
     */
    static synchronized Reply call(int command, byte[]... args) {
        if (oper == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(command);
        body.write(args.length);
        for (byte[] arg : args) {
            writeBlock(body, arg);
        }
        byte[] frame = frame(body.toByteArray());
        if (oper.b(frame, frame.length) != 0) {
            return null;
        }
        byte[] reply = readFrame(command == CMD_GET_PWD ? PIN_TIMEOUT_MS : READ_TIMEOUT_MS);
        if (reply == null) {
            return null;
        }
        int status = ((reply[0] & 0xFF) << 24) | ((reply[1] & 0xFF) << 16) | ((reply[2] & 0xFF) << 8) | (reply[3] & 0xFF);
        List<byte[]> results = readBlocks(reply, 4);
        return results == null ? null : new Reply(status, results);
    }

    /**
     * Wraps a frame body: STX, body, LRC.
     */
    public static byte[] frame(byte[] body) {
        byte[] frame = new byte[body.length + 2];
        frame[0] = STX;
        System.arraycopy(body, 0, frame, 1, body.length);
        frame[frame.length - 1] = lrc(body, 0, body.length);
        return frame;
    }

    public static void writeBlock(ByteArrayOutputStream out, byte[] block) {
        byte[] data = block == null ? new byte[0] : block;
        out.write(data.length >> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
    }

    /**
     * The count byte at offset, then that many length-prefixed blocks; null when they overrun.
     */
    public static List<byte[]> readBlocks(byte[] data, int offset) {
        if (offset >= data.length) {
            return null;
        }
        int count = data[offset++] & 0xFF;
        List<byte[]> blocks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (offset + 2 > data.length) {
                return null;
            }
            int length = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
            offset += 2;
            if (offset + length > data.length) {
                return null;
            }
            byte[] block = new byte[length];
            System.arraycopy(data, offset, block, 0, length);
            blocks.add(block);
            offset += length;
        }
        return blocks;
    }

    /**
     * Length of the complete frame at the start of data, or 0 while it is still incomplete. A
     * frame body is read as a header of headerLength bytes followed by counted blocks.
     */
    public static int frameLength(byte[] data, int length, int headerLength) {
        if (length < 2 + headerLength) {
            return 0;
        }
        int offset = 1 + headerLength;
        int count = data[offset++] & 0xFF;
        for (int i = 0; i < count; i++) {
            if (offset + 2 > length) {
                return 0;
            }
            offset += 2 + (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
        }
        return offset + 1 <= length ? offset + 1 : 0;
    }

    public static byte lrc(byte[] data, int offset, int length) {
        byte lrc = 0;
        for (int i = offset; i < offset + length; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }

    private static byte[] readFrame(int timeoutMs) {
        byte[] buffer = new byte[8192];
        int received = 0;
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            byte[] chunk = new byte[buffer.length - received];
            int count = oper.a(chunk, chunk.length);
            if (count < 0) {
                return null;
            }
            System.arraycopy(chunk, 0, buffer, received, count);
            received += count;
            if (received > 0 && buffer[0] != STX) {
                return null;
            }
            int length = frameLength(buffer, received, 4);
            if (length > 0) {
                if (lrc(buffer, 1, length - 2) != buffer[length - 1]) {
                    return null;
                }
                byte[] body = new byte[length - 2];
                System.arraycopy(buffer, 1, body, 0, body.length);
                return body;
            }
            if (count == 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    static byte[] intArg(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Copies a result into the caller's buffer, as much as fits.
     */
    static void copy(byte[] result, byte[] target) {
        if (result != null && target != null) {
            System.arraycopy(result, 0, target, 0, Math.min(result.length, target.length));
        }
    }

    static final class Reply {
        final int status;
        final List<byte[]> results;

        Reply(int status, List<byte[]> results) {
            this.status = status;
            this.results = results;
        }

        byte[] result(int index) {
            return index < results.size() ? results.get(index) : null;
        }
    }

    /**
     * Status of a call that returns nothing else.
     */
    static int status(int command, byte[]... args) {
        Reply reply = call(command, args);
        return reply == null ? STATUS_NO_LINK : reply.status;
    }
}
