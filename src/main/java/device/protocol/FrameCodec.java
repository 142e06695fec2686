/*
 * Encodes and decodes RawFrame objects laid out as a header byte, a big-endian 16-bit length, a
 * command byte, the data, an end byte and the XOR byte from computeLrc. decode returns null for
 * short or inconsistent input and for a mismatched check byte.
 */
package device.protocol;

import com.dorvovan.common.Logger2;

import java.util.Arrays;

public class FrameCodec {
    public RawFrame decode(byte[] rawData) {
        RawFrame frame = new RawFrame();
        int i = 0;

        // check data length
        if (rawData.length < 6) {
            return null;
        }

        frame.header = rawData[i++];
        // A length of 0x8000 or more becomes negative in the short and fails the check below.
        frame.length = (short) (((rawData[i++] << 8) & 0xff00) | ((rawData[i++] & 0xff) & 0x00ff));

        frame.command = rawData[i++];

        if (frame.length < 2 || frame.length + 4 > rawData.length) {
            return null;
        }

        // the length field counts the data plus two bytes
        frame.data = Arrays.copyOfRange(rawData, i, frame.length + 2);

        frame.etx = rawData[frame.length + 2];
        frame.lrc = rawData[frame.length + 3];
        // Recomputed from the copied fields, so the header is not covered. Example: length 4,
        // command 0x01, data {0x10, 0x20} and end byte 0x03 give 0x04^0x01^0x10^0x20^0x03 = 0x36.
        byte calcLrc = computeLrc(frame);
        if (frame.lrc != calcLrc) {
            Logger2.b(String.format("LRC = %02x; Calc LRC = %02x", frame.lrc, calcLrc));
            return null;
        }

        return frame;
    }

    /**
     * frame.length and frame.lrc are not read; both are computed again from data.
     */
    public byte[] encode(RawFrame frame) {
        int i = 0;
        short dataLen = (short) (frame.data == null ? 2 : (2 + frame.data.length));

        byte[] data = new byte[4 + dataLen];
        data[i++] = frame.header;
        data[i++] = (byte) ((dataLen >> 8) & 0xff);
        data[i++] = (byte) (dataLen & 0xff);
        data[i++] = frame.command;

        // data
        if (frame.data != null) {
            System.arraycopy(frame.data, 0, data, i, frame.data.length);
            i += frame.data.length;
        }

        data[i++] = frame.etx;
        data[i++] = computeLrc(frame);

        return data;
    }

    public byte computeLrc(RawFrame frame) {
        short dataLen = (short) (frame.data == null ? 2 : (2 + frame.data.length));

        byte checksum = (byte) ((((dataLen >> 8) & 0xff) ^ (dataLen & 0xff)) ^ frame.command);

        // data
        if (frame.data != null) {
            for (byte b : frame.data) {
                checksum ^= b;
            }
        }

        checksum ^= frame.etx;
        return checksum;
    }
}
