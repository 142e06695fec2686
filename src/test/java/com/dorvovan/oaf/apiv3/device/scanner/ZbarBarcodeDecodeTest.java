package com.dorvovan.oaf.apiv3.device.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ZbarBarcodeDecodeTest {

    private static final int SIZE = 240;

    private static byte[] greyQr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] grey = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                grey[y * SIZE + x] = (byte) (matrix.get(x, y) ? 0 : 0xff);
            }
        }
        return grey;
    }

    @Test
    public void decodesOnlyTheEnabledFormats() throws Exception {
        byte[] frame = greyQr("ORDER-20261216-0042");
        ZbarDecoder decoder = new ZbarDecoder();

        decoder.setDecodeTypes(EnumSet.of(BarcodeFormat2.QR));
        assertEquals("ORDER-20261216-0042", decoder.decode(frame, SIZE, SIZE));

        decoder.setDecodeTypes(EnumSet.of(BarcodeFormat2.CODE128, BarcodeFormat2.EAN13));
        assertNull(decoder.decode(frame, SIZE, SIZE));

        decoder.setDecodeTypes(null);
        assertEquals("ORDER-20261216-0042", decoder.decode(frame, SIZE, SIZE));
        decoder.close();
    }

    @Test
    public void releaseLeavesTheCallersFormatsAsTheyWere() throws Exception {
        byte[] frame = greyQr("ORDER-20261216-0043");
        ScannerImpl scanner = new ScannerImpl(RuntimeEnvironment.getApplication());
        Set<BarcodeFormat2> formats = EnumSet.of(BarcodeFormat2.QR);

        assertEquals("ORDER-20261216-0043", scanner.decodeWithFormats(formats, frame, SIZE, SIZE));
        scanner.release();
        assertEquals(EnumSet.of(BarcodeFormat2.QR), formats);
        assertEquals("ORDER-20261216-0043", scanner.decodeWithFormats(formats, frame, SIZE, SIZE));
        scanner.release();
    }
}
