/*
 * Adapts the native Decoder to BarcodeDecoder. The constructor initializes it for one frame size
 * and throws UnsupportedOperationException, after disconnecting, unless initialize returns 1 or 2.
 * BarcodeDecoderFactory catches that and uses ZbarDecoder instead. Once built, setDecodeTypes sets
 * limits and selects symbologies, decode runs on each frame, and close disconnects the device.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.talrolia.decoder.DecodeResult;
import com.talrolia.decoder.Decoder;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

class NtjBarcodeDecoder implements BarcodeDecoder {
    /**
     * One result object is reused by every decode call, which overwrites its barcodeLength and
     * imageData each time.
     */
    private DecodeResult result = new DecodeResult();
    private Decoder decoder;
    private boolean fastMode;

    NtjBarcodeDecoder(int width, int height) {
        decoder = new Decoder();
        int ret = decoder.initialize(width, height);
        Logger2.info("初始化纽特捷返回{}", ret);
        // 仅返回1或2时表示初始化成功
        if (ret != 1 && ret != 2) {
            decoder.disconnectDevice();
            throw new UnsupportedOperationException();
        }

        // Records whether initialize returned 1 rather than 2.
        fastMode = ret == 1;
    }

    @Override
    public void setDecodeTypes(Set<BarcodeFormat2> formats) {
        // Search and attempt limits are set on every call, whatever formats holds.
        decoder.setSearchLimit(200);
        decoder.setAttemptLimit(400);

        if (formats != null) {
            // Symbologies are identified by BarcodeFormat2 ordinals, so the enum's order decides
            // which id reaches the native decoder.
            Set<BarcodeFormat2> legals = EnumSet.allOf(BarcodeFormat2.class);
            Logger2.info("设置码制 {}", formats);
            // 先关闭全部码制，再开启指定码制
            for (BarcodeFormat2 format : legals)
                decoder.disableSymbology(format.ordinal());

            for (BarcodeFormat2 format : formats) {
                decoder.enableSymbology(format.ordinal());
            }
        }
        else {

            // With null formats, only this fixed list is enabled, and the loop over all
            // formats is skipped.
            decoder.enableSymbology(BarcodeFormat2.EAN8.ordinal());
            decoder.enableSymbology(BarcodeFormat2.UPCE0.ordinal());
            decoder.enableSymbology(BarcodeFormat2.UPCE1.ordinal());
            decoder.enableSymbology(BarcodeFormat2.UPCA.ordinal());
            decoder.enableSymbology(BarcodeFormat2.EAN13.ordinal());
            decoder.enableSymbology(BarcodeFormat2.COMPOSITE.ordinal());
            decoder.enableSymbology(BarcodeFormat2.RSS.ordinal());
            decoder.enableSymbology(BarcodeFormat2.CODABAR.ordinal());
            decoder.enableSymbology(BarcodeFormat2.CODE39.ordinal());
            decoder.enableSymbology(BarcodeFormat2.CODE93.ordinal());
            decoder.enableSymbology(BarcodeFormat2.CODE128.ordinal());
            decoder.enableSymbology(BarcodeFormat2.PDF417.ordinal());
            decoder.enableSymbology(BarcodeFormat2.QR.ordinal());
            decoder.enableSymbology(BarcodeFormat2.DATAMATRIX.ordinal());
        }
    }

    @Override
    public String decode(byte[] data, int width, int height) {
        // The return value of decodeImage is not used; success is judged only by barcodeLength in
        // result.
        decoder.decodeImage(data, result, width, height);
        int length = result.barcodeLength;
        // Returns null unless the length is positive. Otherwise the first that many bytes of imageData
        // are converted.
        if (length > 0) {
            return ByteUtils2.bytesToString(Arrays.copyOfRange(result.imageData, 0, length));
        }

        return null;
    }

    @Override
    public void close() {
        // The constructor also disconnects when it fails.
        decoder.disconnectDevice();
    }

}
