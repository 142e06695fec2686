package com.dorvovan.oaf.apiv3.device.scanner;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.talrolia.decoder.DecodeResult;
import com.talrolia.decoder.Decoder;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

class NtjBarcodeDecoder implements BarcodeDecoder {
    private DecodeResult result = new DecodeResult();
    private Decoder decoder;
    private boolean fastMode;

    NtjBarcodeDecoder(int width, int height) {
        decoder = new Decoder();
        int ret = decoder.a(width, height);
        Logger2.info("初始化纽特捷返回{}", ret);
        // 仅返回1或2时表示初始化成功
        if (ret != 1 && ret != 2) {
            decoder.b();
            throw new UnsupportedOperationException();
        }

        fastMode = ret == 1;
    }

    @Override
    public void setDecodeTypes(Set<BarcodeFormat2> formats) {
        // These two calls run on every setDecodeTypes, whatever formats holds.
        decoder.d(200);
        decoder.c(400);

        if (formats != null) {
            Set<BarcodeFormat2> legals = EnumSet.allOf(BarcodeFormat2.class);
            Logger2.info("设置码制 {}", formats);
            // 先关闭全部码制，再开启指定码制
            for (BarcodeFormat2 format : legals)
                decoder.a(format.ordinal());

            for (BarcodeFormat2 format : formats) {
                decoder.b(format.ordinal());
            }
        }
        else {

            // With null formats, only this fixed list is passed to b(), and the loop over all
            // formats is skipped.
            decoder.b(BarcodeFormat2.EAN8.ordinal());
            decoder.b(BarcodeFormat2.UPCE0.ordinal());
            decoder.b(BarcodeFormat2.UPCE1.ordinal());
            decoder.b(BarcodeFormat2.UPCA.ordinal());
            decoder.b(BarcodeFormat2.EAN13.ordinal());
            decoder.b(BarcodeFormat2.COMPOSITE.ordinal());
            decoder.b(BarcodeFormat2.RSS.ordinal());
            decoder.b(BarcodeFormat2.CODABAR.ordinal());
            decoder.b(BarcodeFormat2.CODE39.ordinal());
            decoder.b(BarcodeFormat2.CODE93.ordinal());
            decoder.b(BarcodeFormat2.CODE128.ordinal());
            decoder.b(BarcodeFormat2.PDF417.ordinal());
            decoder.b(BarcodeFormat2.QR.ordinal());
            decoder.b(BarcodeFormat2.DATAMATRIX.ordinal());
        }
    }

    @Override
    public String decode(byte[] data, int width, int height) {
        // The same DecodeResult is reused on every call.
        decoder.a(data, result, width, height);
        int length = result.f;
        // Returns null unless result.f is positive. Otherwise the first result.f bytes of result.a
        // are converted.
        if (length > 0) {
            return ByteUtils2.bytesToString(Arrays.copyOfRange(result.a, 0, length));
        }

        return null;
    }

    @Override
    public void close() {
        // The constructor also calls b() when it fails.
        decoder.b();
    }

}
