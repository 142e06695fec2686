/*
 * Turns a bitmap into printable black-and-white data. toBinaryBytes desaturates the image with
 * toGrayscale, then ditherPixels compares each gray level with a 16 by 16 threshold table. That
 * gives one byte per pixel: 1 for dark and 0 for light. packBitsToBytes then folds each run of
 * eight such bytes into one byte, with the first pixel in the top bit. scaleBitmap is a separate
 * resizing step that nothing in this class calls, so any scaling has to happen before
 * toBinaryBytes.
 */
package com.dorvovan.external.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapBinarizer {
    // dithering kernels
    private static int[][] bayerMatrix = new int[][]{
            {0, 128, 32, 160, 8, 136, 40, 168, 2, 130, 34, 162, 10, 138, 42, 170},
            {192, 64, 224, 96, 200, 72, 232, 104, 194, 66, 226, 98, 202, 74, 234, 106},
            {48, 176, 16, 144, 56, 184, 24, 152, 50, 178, 18, 146, 58, 186, 26, 154},
            {240, 112, 208, 80, 248, 120, 216, 88, 242, 114, 210, 82, 250, 122, 218, 90},
            {12, 140, 44, 172, 4, 132, 36, 164, 14, 142, 46, 174, 6, 134, 38, 166},
            {204, 76, 236, 108, 196, 68, 228, 100, 206, 78, 238, 110, 198, 70, 230, 102},
            {60, 188, 28, 156, 52, 180, 20, 148, 62, 190, 30, 158, 54, 182, 22, 150},
            {252, 124, 220, 92, 244, 116, 212, 84, 254, 126, 222, 94, 246, 118, 214, 86},
            {3, 131, 35, 163, 11, 139, 43, 171, 1, 129, 33, 161, 9, 137, 41, 169},
            {195, 67, 227, 99, 203, 75, 235, 107, 193, 65, 225, 97, 201, 73, 233, 105},
            {51, 179, 19, 147, 59, 187, 27, 155, 49, 177, 17, 145, 57, 185, 25, 153},
            {243, 115, 211, 83, 251, 123, 219, 91, 241, 113, 209, 81, 249, 121, 217, 89},
            {15, 143, 47, 175, 7, 135, 39, 167, 13, 141, 45, 173, 5, 133, 37, 165},
            {207, 79, 239, 111, 199, 71, 231, 103, 205, 77, 237, 109, 197, 69, 229, 101},
            {63, 191, 31, 159, 55, 183, 23, 151, 61, 189, 29, 157, 53, 181, 21, 149},
            {254, 127, 223, 95, 247, 119, 215, 87, 253, 125, 221, 93, 245, 117, 213, 85}
    };

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Separate x and y factors mean the aspect ratio is not kept; e.g. 200 by 100 scaled to
        // 384 by 100 gives factors 1.92 and 1.0. The true flag asks for filtered sampling.
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        // The copy is RGB_565, so alpha is dropped and each channel is quantized.
        Bitmap bomp = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bomp);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes the drawn red, green and blue channels match, so one channel can
        // carry the gray level.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint); //The old bitmap is finally depicted on the new bitmap according to the paint attribute
        return bomp;
    }

    public static byte[] toBinaryBytes(Bitmap bitmap) {
        int[] argbPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Both arrays are sized from the original bitmap; the grayscale copy has the same width
        // and height, so the sizes still match.
        byte[] binaryPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];

        bitmap = toGrayscale(bitmap);
        bitmap.getPixels(argbPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        ditherPixels(argbPixels, bitmap.getWidth(), bitmap.getHeight(), binaryPixels);
        return binaryPixels;
    }

    private static void ditherPixels(int pixels[], int imgWidth, int imgHeight, byte[] targetPixels) {
        // Used as a bit mask, wrapping x and y into 0 to 15 for the table.
        int kernelRank = 15;
        int indexPixels = 0;
        for (int y = 0; y < imgHeight; y++) {
            for (int x = 0; x < imgWidth; x++) {
                // Keeps only the low byte, the blue channel, as the gray level.
                int v = pixels[indexPixels] & 0xFF;

                // Lighter than the threshold gives 0, otherwise 1; e.g. gray 100 at x 0, y 0 beats
                // threshold 0 and gives 0, while at x 1, y 0 the threshold is 192 and it gives 1.
                if (v > bayerMatrix[x & kernelRank][y & kernelRank]) {
                    targetPixels[indexPixels] = 0;
                } else {
                    targetPixels[indexPixels] = 1;
                }

                indexPixels++;
            }
        }
    }

    /**
     * Each table maps a pixel byte of 0 or 1 to 0 or one bit value, so input bytes must be 0 or 1
     * or the lookup goes out of range.
     */
    private static int[] weight128 = new int[]{0x00, 0x80};
    private static int[] weight64 = new int[]{0x00, 0x40};
    private static int[] weight32 = new int[]{0x00, 0x20};
    private static int[] weight16 = new int[]{0x00, 0x10};
    private static int[] weight8 = new int[]{0x00, 0x08};
    private static int[] weight4 = new int[]{0x00, 0x04};
    private static int[] weight2 = new int[]{0x00, 0x02};

    public static byte[] packBitsToBytes(byte[] data) {
        // Trailing bytes past a multiple of 8 are dropped; e.g. 8 bytes 1,0,0,0,0,0,0,1 give 0x81,
        // and 10 bytes still give one output byte.
        int nLen = data.length / 8;

        byte[] ret = new byte[nLen];
        int nIndex = 0;

        for (int i = 0; i < nLen; i++, nIndex += 8) {
            ret[i] = (byte) ((weight128[data[nIndex]] + weight64[data[nIndex + 1]]
                    + weight32[data[nIndex + 2]] + weight16[data[nIndex + 3]]
                    + weight8[data[nIndex + 4]] + weight4[data[nIndex + 5]]
                    + weight2[data[nIndex + 6]] + data[nIndex + 7]));
        }

        return ret;
    }
}
