/*
 * Converts camera frames between YUV layouts and to ARGB pixels. convertImage copies an Image's
 * planes into one packed 4:2:0 array, dropping row padding. It then writes the two chroma planes
 * as planar U then V, interleaved UV or interleaved VU, depending on the LAYOUT constant passed.
 * yuvToArgb reads a Y plane followed by interleaved V and U samples, the order LAYOUT_NV21
 * produces, and computes one opaque ARGB int per pixel in integer arithmetic.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * function: YUV图片处理相关
 */

public class ImageUtils {
    private static final String TAG = "ImageUtil";
    public static final int LAYOUT_I420 = 0;
    public static final int LAYOUT_NV12 = 1;
    public static final int LAYOUT_NV21 = 2;

    public static byte[] convertImage(Image image, int layout) {

        Image.Plane[] planes = image.getPlanes();
        byte[] data = null;
        int width = image.getWidth();
        int height = image.getHeight();
        int size = width * height;

        // YUV_420_888 reports 12 bits per pixel, so a 640x480 frame gets 307200 luma bytes plus
        // 153600 chroma bytes, 460800 in all.
        data = new byte[size * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];

        int dataIndex = 0;

        // Each chroma plane holds one sample per 2x2 block: 76800 for 640x480.
        byte[] uBuffer = new byte[size / 4];
        byte[] vBuffer = new byte[size / 4];
        int uBufferIndex = 0;
        int vBufferIndex = 0;

        for (int i = 0; i < planes.length; i++) {
            int pixelStride = planes[i].getPixelStride();
            int rowStride = planes[i].getRowStride();
            ByteBuffer buffer = planes[i].getBuffer();
            // The whole plane is copied out first so the loops below can index it directly.
            byte[] bytes = new byte[buffer.capacity()];
            buffer.get(bytes);

            int bytesOffset = 0;

            switch (i) {
                case 0:
                    // Copies width bytes per row but advances by rowStride, which skips any
                    // padding at the row ends.
                    for (int row = 0; row < height; row++) {
                        System.arraycopy(bytes, bytesOffset, data, dataIndex, width);
                        bytesOffset += rowStride;
                        dataIndex += width;
                    }
                    break;
                case 1:
                    for (int row = 0; row < height / 2; row++) {
                        for (int col = 0; col < width / 2; col++) {
                            uBuffer[uBufferIndex++] = bytes[bytesOffset];
                            bytesOffset += pixelStride;
                        }
                        // After a row the offset has moved width/2 samples times pixelStride, and
                        // these steps carry it to the next row start; with rowStride 640,
                        // pixelStride 2 and width 640 the read ends at 640, so nothing is added.
                        if (pixelStride == 2)
                            bytesOffset += rowStride - width;
                        else if (pixelStride == 1)
                            bytesOffset += rowStride - width / 2;
                    }
                    break;
                case 2:
                    for (int row = 0; row < height / 2; row++) {
                        for (int col = 0; col < width / 2; col++) {
                            vBuffer[vBufferIndex++] = bytes[bytesOffset];
                            bytesOffset += pixelStride;
                        }
                        if (pixelStride == 2)
                            bytesOffset += rowStride - width;
                        else if (pixelStride == 1)
                            bytesOffset += rowStride - width / 2;
                    }
                    break;
                default:
                    break;
            }
        }

        // Chroma goes after the luma that dataIndex now points past; a layout other than these
        // three leaves that part zero.
        switch (layout) {
            case LAYOUT_I420:
                System.arraycopy(uBuffer, 0, data, dataIndex, uBuffer.length);
                System.arraycopy(vBuffer, 0, data, dataIndex + uBuffer.length, uBuffer.length);
                break;
            case LAYOUT_NV12:
                for (int i = 0; i < uBuffer.length; i++) {
                    data[dataIndex++] = uBuffer[i];
                    data[dataIndex++] = vBuffer[i];
                }
                break;
            case LAYOUT_NV21:
                for (int i = 0; i < uBuffer.length; i++) {
                    data[dataIndex++] = vBuffer[i];
                    data[dataIndex++] = uBuffer[i];
                }
                break;
        }

        return data;
    }

    public static int[] yuvToArgb(byte[] data, int width, int height) {
        int frameSize = width * height;
        int rgb[] = new int[frameSize];

        int y1192;
        int r;
        int g;
        int b;

        for (int j = 0, yp = 0; j < height; j++) {
            // Rows 2k and 2k+1 share one chroma row starting at frameSize + k*width; at even
            // columns a V byte then a U byte is read, so each pair serves two pixels.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & data[yp]) - 16;
                // Luma below 16 is clamped to 0 before scaling.
                if (y < 0)
                    y = 0;
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }

                // Fixed-point math with 10 fractional bits: the shifts below divide by 1024, so
                // 1192 acts as about 1.164.
                y1192 = 1192 * y;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                // 262143 is 2^18 - 1, the largest value whose eight bits above the ten fractional
                // bits still fit a byte.
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                // Each shift moves bits 10 to 17 of a channel into its byte of the ARGB int, for
                // example r << 6 puts them in bits 16 to 23, and alpha is always 0xff.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }

        return rgb;
    }
}
