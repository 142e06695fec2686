/*
 * Builds and parses frames made of three 0x04 bytes, type and length bytes, a 16-bit body length,
 * four control bytes, an optional payload, a 0x03 end byte and a two-byte CRC. encode writes fixed
 * type and length bytes and fills the rest from an ExtendedFrame. decode checks the header, the
 * declared size, the end byte and the CRC, and returns null on any failure. Both sides run crc16
 * over the bytes from index 3 through the 0x03 byte.
 */
package device.protocol;

import com.dorvovan.common.Logger2;

import java.util.Arrays;

/**
 * prepare Extended Frame
 */
public class ExtendedFrameCodec {
    /**
     * Size of a frame with no payload: 12 header and control bytes, the 0x03 byte and two CRC
     * bytes.
     */
    private static final int minLen = 15;

    /**
     * Mirrors the bit order of one byte; for example, 0x01 becomes 0x80 and 0x0F becomes 0xF0.
     */
    private static byte reverseByte(byte b) {
        byte rt = 0;
        byte i;
        for (i = 0; i < 8; i++) {
            rt |= (((b >> (7 - i)) & 0x01) << i);
        }

        return rt;
    }

    /**
     * Table-driven 16-bit CRC. Each input byte is bit-reversed before it is folded into the
     * register through the table, and each byte of the result is bit-reversed afterwards. The
     * result is returned low byte first, which is the order in which encode writes it and decode
     * compares it.
     */
    private static byte[] crc16(byte[] paraBytes) {
        int[] crcTab = new int[] {
                0x0000, 0xC0C1, 0xC181, 0x0140, 0xC301, 0x03C0, 0x0280, 0xC241,
                0xC601, 0x06C0, 0x0780, 0xC741, 0x0500, 0xC5C1, 0xC481, 0x0440,
                0xCC01, 0x0CC0, 0x0D80, 0xCD41, 0x0F00, 0xCFC1, 0xCE81, 0x0E40,
                0x0A00, 0xCAC1, 0xCB81, 0x0B40, 0xC901, 0x09C0, 0x0880, 0xC841,
                0xD801, 0x18C0, 0x1980, 0xD941, 0x1B00, 0xDBC1, 0xDA81, 0x1A40,
                0x1E00, 0xDEC1, 0xDF81, 0x1F40, 0xDD01, 0x1DC0, 0x1C80, 0xDC41,
                0x1400, 0xD4C1, 0xD581, 0x1540, 0xD701, 0x17C0, 0x1680, 0xD641,
                0xD201, 0x12C0, 0x1380, 0xD341, 0x1100, 0xD1C1, 0xD081, 0x1040,
                0xF001, 0x30C0, 0x3180, 0xF141, 0x3300, 0xF3C1, 0xF281, 0x3240,
                0x3600, 0xF6C1, 0xF781, 0x3740, 0xF501, 0x35C0, 0x3480, 0xF441,
                0x3C00, 0xFCC1, 0xFD81, 0x3D40, 0xFF01, 0x3FC0, 0x3E80, 0xFE41,
                0xFA01, 0x3AC0, 0x3B80, 0xFB41, 0x3900, 0xF9C1, 0xF881, 0x3840,
                0x2800, 0xE8C1, 0xE981, 0x2940, 0xEB01, 0x2BC0, 0x2A80, 0xEA41,
                0xEE01, 0x2EC0, 0x2F80, 0xEF41, 0x2D00, 0xEDC1, 0xEC81, 0x2C40,
                0xE401, 0x24C0, 0x2580, 0xE541, 0x2700, 0xE7C1, 0xE681, 0x2640,
                0x2200, 0xE2C1, 0xE381, 0x2340, 0xE101, 0x21C0, 0x2080, 0xE041,
                0xA001, 0x60C0, 0x6180, 0xA141, 0x6300, 0xA3C1, 0xA281, 0x6240,
                0x6600, 0xA6C1, 0xA781, 0x6740, 0xA501, 0x65C0, 0x6480, 0xA441,
                0x6C00, 0xACC1, 0xAD81, 0x6D40, 0xAF01, 0x6FC0, 0x6E80, 0xAE41,
                0xAA01, 0x6AC0, 0x6B80, 0xAB41, 0x6900, 0xA9C1, 0xA881, 0x6840,
                0x7800, 0xB8C1, 0xB981, 0x7940, 0xBB01, 0x7BC0, 0x7A80, 0xBA41,
                0xBE01, 0x7EC0, 0x7F80, 0xBF41, 0x7D00, 0xBDC1, 0xBC81, 0x7C40,
                0xB401, 0x74C0, 0x7580, 0xB541, 0x7700, 0xB7C1, 0xB681, 0x7640,
                0x7200, 0xB2C1, 0xB381, 0x7340, 0xB101, 0x71C0, 0x7080, 0xB041,
                0x5000, 0x90C1, 0x9181, 0x5140, 0x9301, 0x53C0, 0x5280, 0x9241,
                0x9601, 0x56C0, 0x5780, 0x9741, 0x5500, 0x95C1, 0x9481, 0x5440,
                0x9C01, 0x5CC0, 0x5D80, 0x9D41, 0x5F00, 0x9FC1, 0x9E81, 0x5E40,
                0x5A00, 0x9AC1, 0x9B81, 0x5B40, 0x9901, 0x59C0, 0x5880, 0x9841,
                0x8801, 0x48C0, 0x4980, 0x8941, 0x4B00, 0x8BC1, 0x8A81, 0x4A40,
                0x4E00, 0x8EC1, 0x8F81, 0x4F40, 0x8D01, 0x4DC0, 0x4C80, 0x8C41,
                0x4400, 0x84C1, 0x8581, 0x4540, 0x8701, 0x47C0, 0x4680, 0x8641,
                0x8201, 0x42C0, 0x4380, 0x8341, 0x4100, 0x81C1, 0x8081, 0x4040
        };

        int tableIndex = 0;
        byte[] crc = {0, 0};
        int calCrc = 0;
        int i = 0;

        for (i = 0; i < paraBytes.length; i++) {
            tableIndex = (calCrc ^ reverseByte(paraBytes[i])) & 0xFF;
            calCrc = (calCrc >> 8) ^ crcTab[tableIndex];
        }

        crc[1] = (byte) (calCrc & 0xFF);
        crc[0] = (byte) ((calCrc >> 8) & 0xFF);
        for (i = 0; i < 2; i++) {
            crc[i] = reverseByte(crc[i]);
        }
        return new byte[] {crc[1], crc[0]};
    }

    /**
     * Layout: bytes 0-2 are 0x04, byte 3 is type, bytes 4-5 are length, bytes 6-7 are dataLen
     * (big-endian), and bytes 8-11 are status, flags, code and mode. Then come dataLen - 4 payload
     * bytes, the 0x03 byte and the CRC.
     */
    public ExtendedFrame decode(byte[] rawData) {
        if (rawData == null || rawData.length < minLen) {
            return null;
        }

        byte[] crc = new byte[2];

        ExtendedFrame frame = new ExtendedFrame();
        int i = 0;
        if ((rawData[i++] != 0x04) || (rawData[i++] != 0x04) || (rawData[i++] != 0x04)) {
            return null;
        }
        frame.header = rawData[0];

        frame.type = rawData[i++];
        frame.length = (short) (((rawData[i++] & 0xFF) << 8) | (rawData[i++] & 0xFF));
        // dataLen counts the four control bytes plus the payload, so the whole frame takes dataLen
        // + 11 bytes.
        int dataLen = ((rawData[i++] & 0xFF) << 8) + (rawData[i++] & 0xFF);

        frame.status = rawData[i++];
        frame.flags = rawData[i++];
        frame.code = rawData[i++];
        frame.mode = rawData[i++];

        // A payload exists only when dataLen exceeds the four control bytes. Example: dataLen 6
        // needs 17 bytes and copies rawData[12..14), which is two bytes.
        if (dataLen > (12 - 8)) {
            if (dataLen + 11 > rawData.length) {
                return null;
            }
            frame.data = Arrays.copyOfRange(rawData, i, dataLen + 8);
            i += frame.data.length;
        }

        frame.etx = rawData[i++];

        if (frame.etx != 0x03) {
            Logger2.b(String.format(" receive error etx %02X", frame.etx));
            return null;
        }

        crc[0] = rawData[i++];
        crc[1] = rawData[i];
        // The range runs from index 3 to two bytes before the end of rawData, so rawData must end
        // with this frame's CRC for this range to match the one encode used.
        byte[] calCrc = ExtendedFrameCodec.crc16(Arrays.copyOfRange(rawData, 3, rawData.length - 2));
        if (!Arrays.equals(crc, calCrc)) {
            Logger2.b(String.format("receive crc %02X%02X; crc16 %02X%02X", crc[0], crc[1],
                    calCrc[0], calCrc[1]));
            return null;
        }

        return frame;
    }

    /**
     * Returns null for a null frame. The type, length, etx and sequence fields are not read; fixed
     * bytes and the computed dataLen are written in their place.
     */
    public byte[] encode(ExtendedFrame frame) {
        if (frame == null) {
            return null;
        }

        int dataLen = frame.data == null ? 4 : (4 + frame.data.length);

        int i = 0;

        // With no payload, dataLen is 4 and the frame is 15 bytes, which equals minLen.
        byte[] data = new byte[8 + dataLen + 2/*crc*/ + 1/*etx*/];
        Arrays.fill(data, 0, 3, (byte) 0x04);
        i += 3;

        // Written where decode reads type and the length field.
        data[i++] = 0x01;
        data[i++] = 0x02;
        data[i++] = 0x00;

        data[i++] = (byte) ((dataLen / 256) & 0xff);
        data[i++] = (byte) (dataLen % 256);

        data[i++] = frame.status;
        data[i++] = frame.flags;
        data[i++] = frame.code;
        data[i++] = frame.mode;

        // data
        if (frame.data != null) {
            System.arraycopy(frame.data, 0, data, i, frame.data.length);
            i += frame.data.length;
        }

        data[i++] = (byte) 0x03;

        // The CRC covers index 3 through the 0x03 byte and fills the last two bytes of the array.
        byte[] crc = ExtendedFrameCodec.crc16(Arrays.copyOfRange(data, 3, i));
        System.arraycopy(crc, 0, data, i, crc.length);

        return data;
    }
}
