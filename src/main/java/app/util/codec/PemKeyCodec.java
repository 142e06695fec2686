package app.util.codec;

import java.util.Arrays;

/**
 * Frames data for the PIN pads' symmetric key, which cipher whole 8-byte blocks only: encodeKey
 * appends 1 to 8 bytes, each holding the count, and decodeKey removes them again.
 */
public final class PemKeyCodec {
    private static final int BLOCK = 8;

    private PemKeyCodec() {
    }

    public static byte[] encodeKey(byte[] data) {
        int pad = BLOCK - data.length % BLOCK;
        byte[] out = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(out, data.length, out.length, (byte) pad);
        return out;
    }

    /**
     * @throws IllegalArgumentException when the data is not whole blocks or its last bytes are not
     *                                  a valid count
     */
    public static byte[] decodeKey(byte[] data) {
        if (data.length == 0 || data.length % BLOCK != 0) {
            throw new IllegalArgumentException("length " + data.length);
        }
        int pad = data[data.length - 1] & 0xFF;
        if (pad < 1 || pad > BLOCK) throw new IllegalArgumentException("padding " + pad);
        for (int i = data.length - pad; i < data.length; i++) {
            if ((data[i] & 0xFF) != pad) throw new IllegalArgumentException("padding " + pad);
        }
        return Arrays.copyOf(data, data.length - pad);
    }
}
