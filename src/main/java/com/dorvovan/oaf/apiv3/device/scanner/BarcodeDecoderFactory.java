package com.dorvovan.oaf.apiv3.device.scanner;

import com.dorvovan.common.Logger2;

/**
 * 优先使用NTJ解码，不支持时改用Zbar
 */

class BarcodeDecoderFactory {
    public static BarcodeDecoder create(int width, int height) {
        // An unsupported engine or a missing decoder library falls back to ZbarDecoder. Any other
        // exception propagates. width and height are used only by NtjBarcodeDecoder.
        synchronized (BarcodeDecoderFactory.class) {
            BarcodeDecoder decoder;
            try {
                decoder = new NtjBarcodeDecoder(width, height);
                Logger2.info("使用NTJ解码");
            }
            catch (UnsupportedOperationException | UnsatisfiedLinkError e) {
                decoder = new ZbarDecoder();
                Logger2.info("使用Zbar解码");
            }

            return decoder;
        }
    }
}
