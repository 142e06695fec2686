package com.dorvafen.messaging;

import com.mf.mpos.pub.PosConstants.ErrorCode2;

import java.util.Arrays;

/**
 * One frame from the reader, read field by field. The frame is SdkCommand's, and the body of an
 * answer carries the result (two ASCII digits, "00" for done) after the command and the sequence;
 * the fields follow from there. A negative length is the transport error MessageComm reports in
 * its place.
 */
public class HexStream {
    static final int DATA_OFFSET = 10;

    /**
     * The length of the whole frame.
     */
    public final int bodyLength;

    private final byte[] buffer;
    private final ErrorCode2 result;
    private int position = DATA_OFFSET;

    public HexStream(byte[] buffer, int length) {
        this.buffer = buffer;
        this.bodyLength = Math.max(length, 0);
        if (length < 0 || buffer == null) {
            result = transportError(length);
        } else if (length < DATA_OFFSET + 2 || buffer[0] != 'M' || buffer[1] != 'F') {
            result = ErrorCode2.OTHERERR;
        } else {
            result = buffer[8] == '0' && buffer[9] == '0' ? ErrorCode2.NOERROR : ErrorCode2.OTHERERR;
        }
    }

    /**
     * The transport error codes of MessageComm (TRANSERROR) as results.
     */
    private static ErrorCode2 transportError(int code) {
        switch (code) {
            case -1:
                return ErrorCode2.CONNFAIL;
            case -2:
            case -5:
                return ErrorCode2.CONNDISCONNECT;
            case -3:
                return ErrorCode2.TIMEOUT;
            case -4:
                return ErrorCode2.CANCEL;
            default:
                return ErrorCode2.OTHERERR;
        }
    }

    public ErrorCode2 getResult() {
        return result;
    }

    public int getCmd() {
        return bodyLength < DATA_OFFSET ? -1 : ((buffer[4] & 0xFF) << 8) | (buffer[5] & 0xFF);
    }

    /**
     * The fields end before ETX and the LRC.
     */
    private int end() {
        return Math.max(bodyLength - 2, DATA_OFFSET);
    }

    public boolean isEnd() {
        return position >= end();
    }

    public byte readByte() {
        return position < end() ? buffer[position++] : 0;
    }

    public byte readStatus() {
        return readByte();
    }

    public byte[] readBytes(int count) {
        int n = Math.max(0, Math.min(count, end() - position));
        byte[] out = buffer == null ? new byte[0] : Arrays.copyOfRange(buffer, position, position + n);
        position += n;
        return out;
    }

    /**
     * All the fields not read yet.
     */
    public byte[] readRemaining() {
        return readBytes(end() - position);
    }

    public byte[] readBytes() {
        return readRemaining();
    }

    /**
     * A 2-byte big-endian length.
     */
    public int readLength() {
        return ((readByte() & 0xFF) << 8) | (readByte() & 0xFF);
    }

    public int readInt() {
        return (readLength() << 16) | readLength();
    }

    /**
     * A field with its 2-byte length before it (SdkCommand.write).
     */
    public byte[] readData() {
        return readBytes(readLength());
    }

    /**
     * A field with a 4-byte length before it.
     */
    public byte[] readLongData() {
        return readBytes(readInt());
    }

    /**
     * A length-prefixed field as text, or as hex digits when it is packed (tracks).
     */
    public String readString(boolean packed) {
        byte[] data = readData();
        return packed ? hex(data) : new String(data, SdkCommand.CHARSET);
    }

    /**
     * A text of a fixed size; zero bytes at its end are no text.
     */
    public String readString(int size) {
        byte[] data = readBytes(size);
        int n = data.length;
        while (n > 0 && data[n - 1] == 0) n--;
        return new String(data, 0, n, SdkCommand.CHARSET);
    }

    public String readHex(int size) {
        return hex(readBytes(size));
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
