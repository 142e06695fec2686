/*
 * Renders text as a QR code Bitmap using ZXing. The optional character-set, error-correction and
 * margin strings are passed as encoding hints, and the resulting BitMatrix is mapped pixel by
 * pixel to two caller-chosen ARGB colors. The pixels are then copied into a new ARGB_8888 bitmap
 * of the requested size. Empty content, a negative width or height, or an encoding failure returns
 * null.
 */
package com.selderix.sdk.print;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String character_set, String error_correction,
                                            String margin, int color_bit, int color_black) {

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (width < 0 || height < 0) {
            return null;
        }

        try {

            Hashtable<EncodeHintType, String> hints = new Hashtable<>();

            // Only non-empty hint strings are added, so ZXing's defaults apply to any hint left
            // null or empty.
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }

            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }

            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {

                    // Set modules get color_bit and unset modules get color_black; the array is
                    // row-major at y * width + x, matching the stride of width passed to setPixels
                    // below.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_bit;
                    } else {

                        pixels[y * width + x] = color_black;
                    }
                }
            }

            Bitmap qr_code = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qr_code.setPixels(pixels, 0, width, 0, 0, width, height);
            return qr_code;

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}
