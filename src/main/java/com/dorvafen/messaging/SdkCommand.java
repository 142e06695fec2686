package com.dorvafen.messaging;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * One command frame to the reader:
 * 'M' 'F', the body length n as two BCD bytes (hundreds, then units), the body, ETX and the LRC.
 * The body is the command (2 bytes, big-endian), the sequence (2 bytes, the low byte is the
 * message id, which the reader answers with the next id), then the parameters as appended.
 * Fields written with write carry a 2-byte length before them; appendWithLength a 1-byte length.
 */
public class SdkCommand {
    static final byte ETX = 0x03;
    static final Charset CHARSET = Charset.forName("GBK");

    /**
     * The id of the last command sent; ids run 0..0x7F.
     */
    public static int messageId = 0;

    private final int command;
    private byte[] body = new byte[0];

    public SdkCommand(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    private SdkCommand add(byte[] data, int offset, int length) {
        int start = body.length;
        body = Arrays.copyOf(body, start + length);
        System.arraycopy(data, offset, body, start, length);
        return this;
    }

    public SdkCommand append(byte value) {
        return add(new byte[]{value}, 0, 1);
    }

    public SdkCommand append(short value) {
        return add(new byte[]{(byte) (value >> 8), (byte) value}, 0, 2);
    }

    public SdkCommand append(int value) {
        return add(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value}, 0, 4);
    }

    public SdkCommand append(byte[] data) {
        return data == null ? this : add(data, 0, data.length);
    }

    public SdkCommand append(byte[] data, int length) {
        return add(data, 0, length);
    }

    public SdkCommand append(String text) {
        return text == null ? this : append(text.getBytes(CHARSET));
    }

    public SdkCommand append(String text, String charsetName) throws UnsupportedEncodingException {
        return text == null ? this : append(text.getBytes(charsetName));
    }

    /**
     * Exactly length bytes: the data cut or filled with zeros.
     */
    public SdkCommand appendFixed(byte[] data, int length) {
        return append(Arrays.copyOf(data == null ? new byte[0] : data, length));
    }

    public SdkCommand appendWithLength(byte[] data) {
        byte[] field = data == null ? new byte[0] : data;
        append((byte) field.length);
        return append(field);
    }

    public SdkCommand appendWithLength(String text) {
        return appendWithLength(text == null ? null : text.getBytes(CHARSET));
    }

    public SdkCommand write(byte[] data) {
        byte[] field = data == null ? new byte[0] : data;
        append((short) field.length);
        return append(field);
    }

    /**
     * The value as a length-prefixed field of its four big-endian bytes.
     */
    public SdkCommand write(int value) {
        return write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    public SdkCommand write(String text) {
        return write(text == null ? null : text.getBytes(CHARSET));
    }

    /**
     * The frame of this command with the next message id, written into buffer; returns its length.
     */
    public int encodeInto(byte[] buffer) {
        messageId = (messageId + 1) & 0x7F;
        int n = 4 + body.length;
        buffer[0] = 'M';
        buffer[1] = 'F';
        buffer[2] = MessageCodec.bcdToByte(n / 100);
        buffer[3] = MessageCodec.bcdToByte(n % 100);
        buffer[4] = (byte) (command >> 8);
        buffer[5] = (byte) command;
        buffer[6] = 0;
        buffer[7] = (byte) messageId;
        System.arraycopy(body, 0, buffer, 8, body.length);
        buffer[4 + n] = ETX;
        buffer[5 + n] = lrc(buffer, 2, 4 + n);
        return n + 6;
    }

    /**
     * The serial link carries the same frame.
     */
    public int encodeSerial(byte[] buffer) {
        return encodeInto(buffer);
    }

    /**
     * XOR of buffer[from..to].
     */
    static byte lrc(byte[] buffer, int from, int to) {
        return MessageCodec.xorChecksum(Arrays.copyOfRange(buffer, from, to + 1), to - from + 1);
    }
}
