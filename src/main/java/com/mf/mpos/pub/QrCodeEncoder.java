package com.mf.mpos.pub;

/**
 * Turns a text into the 1-bit QR image the reader shows (Controller.sendEncryptData takes the
 * image size first, then the seconds to show it, then the image).
 */
public class QrCodeEncoder {
    /** The side of the QR image the reader's screen takes. */
    static final int SIZE = 56;

    public static class QrCodeResult {
        /** The image size, or 0 when the text could not be encoded. */
        public int type;
        public byte[] data;
    }

    public static QrCodeResult encode(String text) {
        QrCodeResult result = new QrCodeResult();
        result.data = Controller.encodeQrCode(SIZE, text);
        result.type = result.data == null ? 0 : SIZE;
        return result;
    }
}
