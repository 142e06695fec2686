/*
 * Converts CommandFrame objects to and from bytes for a protocol whose command byte decides the
 * layout. encode fills a scratch buffer and appends the byte sum from computeChecksum. decode
 * walks the input with a state machine: it skips noise until it finds a header byte and a known
 * command, then stops reading after the 0x03 flag. The codec keeps no state between calls.
 */
package device.protocol;

import java.util.Arrays;

public class CommandFrameCodec {
    /**
     * Adds with wraparound mod 256: header, command and sub-command; then, if data is present, the
     * high length byte for command 21, the low length byte and every data byte; then the flag
     * unless the command is 19. Example: header 1, command 18, sub 5, data {10, 11}, flag 3 gives
     * 1+18+5+2+10+11+3 = 50.
     */
    private byte computeChecksum(CommandFrame frame) {
        byte checksum = (byte) (frame.header + frame.command + frame.subCommand);

        if (frame.data != null) {
            if (frame.command == 21) {
                checksum += ((frame.data.length >> 8) & 0xff);
            }
            checksum += (byte) (frame.data.length & 0xff);
            for (byte b : frame.data) {
                checksum += b;
            }
        }

        if (frame.command != 19) {
            checksum += frame.flag;
        }

        return checksum;
    }

    /**
     * Returns a frame even when no complete frame was found; fields that were not reached stay
     * zero or null. The checksum byte after the flag is not read.
     */
    public CommandFrame decode(byte[] rawData) {
        CommandFrame frame = new CommandFrame();

        int dataLen = 0;
        int i;
        // Each state waits for one part of the frame: 0 the 0x01 header, 1 a command of 18, 19 or
        // 21, 2 the sub-command, 3 the length, 4 the data, 5 the 0x03 flag. State 6 matches no
        // case, so all later bytes are ignored.
        int status = 0;
        for (i = 0; i < rawData.length; i++) {
            byte b = rawData[i];

            switch (status) {
                case 0:
                    // Only the first 0x01 is taken here. The extra header copies that encode
                    // writes are then skipped in state 1, because 0x01 is not a known command.
                    if (b == (byte) 0x01) {
                        frame.header = b;
                        status++;
                    }
                    break;

                case 1:
                    if (b == 18 || b == 19 || b == 21) {
                        frame.command = b;
                        status++;
                    }
                    break;

                case 2:
                    frame.subCommand = b;
                    // For command 19, parsing ends right after the sub-command.
                    if (frame.command == 19) {
                        status = 6;
                        break;
                    }
                    dataLen = 0;
                    status++;
                    break;

                case 3:
                    // command 21 carries a two-byte length
                    if (frame.command == 21) {
                        if (i + 1 >= rawData.length) {
                            break;
                        }
                        dataLen = ((b & 0xff) << 8) + (rawData[++i] & 0xff);
                    } else {
                        dataLen = (b & 0xff);
                    }

                    // Sub-command -35 carries an extra byte after the length that the length
                    // counts, so that byte is taken out of dataLen.
                    if (frame.subCommand == -35) {
                        if (i + 1 >= rawData.length) {
                            break;
                        }
                        frame.extra = rawData[++i];
                        dataLen--;
                    }
                    // For -37 the byte is copied to extra but not consumed, so it also becomes the
                    // first data byte.
                    if (frame.subCommand == -37 && i + 1 < rawData.length) {
                        frame.extra = rawData[i + 1];
                    }
                    status++;
                    break;

                case 4:
                    // The current byte is the first data byte. When dataLen is 0, this byte is
                    // passed over without being stored.
                    if (dataLen > 0) {
                        int start = i;
                        // The copy stops at least two bytes before the end of rawData, and never
                        // before start. Example: with 10 bytes, i = 5 and dataLen 4, end = max(5,
                        // min(9, 8)) = 8, so three bytes are copied.
                        int end = Math.max(start, Math.min(start + dataLen, rawData.length - 2));
                        frame.data = Arrays.copyOfRange(rawData, start, end);
                        // Advances by the declared length rather than the copied one, so after the
                        // loop's i++ state 5 reads byte start + dataLen (byte 9 in the example
                        // above).
                        i = start + dataLen - 1;
                    }
                    status++;
                    break;

                case 5:
                    if (b == (byte) 0x03) {
                        frame.flag = b;

                        status++;
                    } else {
                        // A wrong flag restarts the header search, but the fields already set on
                        // frame are kept.
                        status = 0;
                    }
                    break;
            }
        }

        return frame;
    }

    /**
     * Writes four copies of header, then command and sub-command. If there is data, its length and
     * the data follow; the length is two big-endian bytes for command 21 and otherwise a single
     * byte that is truncated above 255. Then comes the flag for commands 16, 18 and 21, and
     * finally the checksum.
     */
    public byte[] encode(CommandFrame frame) {
        if (frame == null) {
            return null;
        }

        int dataLen = 0;
        int i = 0;

        byte[] data;
        if (frame.data != null) {
            dataLen = frame.data.length;
            // Rounds up to a multiple of 256 that is at least dataLen + 11, which covers the 10
            // framing bytes. For example, dataLen 250 gives 512.
            data = new byte[256 * (((dataLen + 266) / 256))];
        } else {
            data = new byte[128];
        }

        Arrays.fill(data, 0, 4, frame.header);
        i += 4;

        data[i++] = frame.command;

        data[i++] = frame.subCommand;

        // data
        if (dataLen > 0) {
            if (frame.command == 21) {
                data[i++] = (byte) ((dataLen >> 8) & 0xff);
                data[i++] = (byte) (dataLen & 0xff);
            } else {
                data[i++] = (byte) dataLen;
            }

            System.arraycopy(frame.data, 0, data, i, frame.data.length);
            i += frame.data.length;
        }

        if (frame.command == 16 || frame.command == 21 || frame.command == 18) {
            data[i++] = frame.flag;
        }

        data[i++] = computeChecksum(frame);

        return Arrays.copyOf(data, i);
    }
}
