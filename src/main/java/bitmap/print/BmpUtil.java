package bitmap.print;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.mf.mpos.util.ByteUtils3;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class BmpUtil {

    /**
     * Shared, mutable setting for every call. Grey values below it become set bits, meaning black.
     */
    public static int threshold = 128;

    /**
     * The layout is a 14-byte file header, a 40-byte info header and an 8-byte palette, so pixel
     * data starts at 62. Example: width 100 and height 50 give 16-byte rows, 800 data bytes and an
     * 862-byte file.
     */
    public static byte[] encodeBmp(Bitmap bitmap) {
        byte[] data = packBitsBottomUp(bitmap, thresholdPixels(bitmap));
        byte[] fileheader = bmpFileHeader(62 + data.length);
        byte[] infoheader = bmpInfoHeader(bitmap.getWidth(), bitmap.getHeight());
        byte[] out = new byte[62 + data.length];

        System.arraycopy(fileheader, 0, out, 0, fileheader.length);
        // infoheader also carries the palette, so it fills bytes 14 to 61.
        System.arraycopy(infoheader, 0, out, 14, infoheader.length);
        System.arraycopy(data, 0, out, 62, data.length);

        return out;
    }

    // 反白后回传数据
    public static byte[] encodeInvertedBmp(Bitmap bmp) {
        // Raw top-down rows with no headers. After inversion, set bits mark light pixels, and the
        // padding bits at the end of each row become 1 as well.
        byte[] bits = packBitsTopDown(bmp, thresholdPixels(bmp));
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (byte) (bits[i] ^ 0xff);
        }
        Log.d("BmpUtil", "changeSingleBytes:" + ByteUtils3.toHex(bits));
        return bits;
    }

    // 阈值处理
    private static int[] thresholdPixels(Bitmap bmp) {
        // Overwrites the pixel array in place with 0 or 1. Fully transparent pixels become 0
        // whatever their colour. Example: pure red gives grey 76, which is below 128, so it
        // becomes 1.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int position = i * width + j;
                int pixel = pixels[position];
                int red = (pixel & 0x00ff0000) >> 16;
                int green = (pixel & 0x0000ff00) >> 8;
                int blue = pixel & 0x000000ff;
                // Signed shift makes alpha negative when it is at least 128. That is harmless
                // because alpha is only compared with 0.
                int alpha = (pixel & 0xff000000) >> 24;

                if (alpha == 0) {
                    pixels[position] = 0;
                    continue;
                }

                int greyValue = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                int result = greyValue < threshold ? 1 : 0;

                pixels[position] = result;
            }
        }
        return pixels;
    }

    // 数据压缩(倒置)
    private static byte[] packBitsBottomUp(Bitmap bitmap, int[] pixels) {
        // With a positive biHeight, BMP stores the bottom row first, so output row y holds image
        // row height-1-y. Bit 7 is the leftmost pixel; j=10 sets bit 5 of byte 1.
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // 每行字节数按4字节对齐
        byte[] data = new byte[(((bmpWidth + 31) / 32) * 4) * bmpHeight];
        // Rows are padded to whole 32-bit words. Width 100 needs 128 bits, which is 16 bytes.
        int widthBytes = (((bmpWidth + 31) / 32) * 4);

        int p = bmpHeight;
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                int c = pixels[(p - 1) * bmpWidth + j];
                if (c > 0) {
                    int y = bmpHeight - p;
                    int x = j / 8;
                    int makeup = 7 - (j % 8);

                    int data_location = y * widthBytes + x;

                    data[data_location] |= (byte) (1 << makeup);
                }
            }
            p--;

        }

        return data;
    }

    // 数据压缩(正向)
    private static byte[] packBitsTopDown(Bitmap bitmap, int[] pixels) {
        // Same packing, but with the top row first; p always equals i.
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // 每行字节数按4字节对齐
        byte[] data = new byte[(((bmpWidth + 31) / 32) * 4) * bmpHeight];
        int widthBytes = (((bmpWidth + 31) / 32) * 4);

        int p = 0;
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                int c = pixels[p * bmpWidth + j];
                if (c > 0) {
                    int y = i;
                    int x = j / 8;
                    int makeup = 7 - (j % 8);

                    int data_location = y * widthBytes + x;

                    data[data_location] |= (byte) (1 << makeup);
                }
            }
            p++;

        }

        return data;
    }

    // 文件头低位在前,高位在后
    private static byte[] bmpFileHeader(int bmpWholeSize) {
        // Little-endian. bfOffBits must stay equal to the 62-byte data offset used in encodeBmp.
        byte[] buffer = new byte[14];
        // bfType
        buffer[0] = 0x42;
        buffer[1] = 0x4d;
        // bfSize
        buffer[2] = (byte) (bmpWholeSize);
        buffer[3] = (byte) (bmpWholeSize >> 8);
        buffer[4] = (byte) (bmpWholeSize >> 16);
        buffer[5] = (byte) (bmpWholeSize >> 24);
        // bfReserved1
        buffer[6] = 0;
        buffer[7] = 0;
        // bfReserved2
        buffer[8] = 0;
        buffer[9] = 0;
        // bfOffBits
        buffer[10] = 62;
        buffer[11] = 0;
        buffer[12] = 0;
        buffer[13] = 0;
        return buffer;
    }

    // biWidth和biHeight低位在前,高位在后
    private static byte[] bmpInfoHeader(int bmpWidth, int bmpHeight) {
        // 48 bytes: the 40-byte info header plus two 4-byte palette entries. biSizeImage may be 0
        // for uncompressed data.
        byte[] buffer = new byte[48];
        // biSize
        buffer[0] = 40;
        buffer[1] = 0;
        buffer[2] = 0;
        buffer[3] = 0;
        // biWidth
        buffer[4] = (byte) (bmpWidth);
        buffer[5] = (byte) (bmpWidth >>> 8);
        buffer[6] = (byte) (bmpWidth >>> 16);
        buffer[7] = (byte) (bmpWidth >>> 24);
        // biHeight
        buffer[8] = (byte) (bmpHeight);
        buffer[9] = (byte) (bmpHeight >>> 8);
        buffer[10] = (byte) (bmpHeight >>> 16);
        buffer[11] = (byte) (bmpHeight >>> 24);
        // biPlanes
        buffer[12] = 1;
        buffer[13] = 0;
        // biBitCount
        buffer[14] = 1;
        buffer[15] = 0;
        // biCompression:BI_RGB(不压缩)
        buffer[16] = 0;
        buffer[17] = 0;
        buffer[18] = 0;
        buffer[19] = 0;
        // biSizeImage
        buffer[20] = 0;
        buffer[21] = 0;
        buffer[22] = 0;
        buffer[23] = 0;
        // biXPelsPerMeter
        buffer[24] = 0;
        buffer[25] = 0;
        buffer[26] = 0;
        buffer[27] = 0;
        // biYPelsPerMeter
        buffer[28] = 0;
        buffer[29] = 0;
        buffer[30] = 0;
        buffer[31] = 0;
        // biClrUsed
        buffer[32] = 0;
        buffer[33] = 0;
        buffer[34] = 0;
        buffer[35] = 0;
        // biClrImportant
        buffer[36] = 0;
        buffer[37] = 0;
        buffer[38] = 0;
        buffer[39] = 0;

        // 调色板
        buffer[40] = (byte) 0xff;
        buffer[41] = (byte) 0xff;
        buffer[42] = (byte) 0xff;
        buffer[43] = 0;

        // Palette entries are blue, green, red, reserved. Entry 0 is white and entry 1 is black,
        // so a set bit prints dark.
        buffer[44] = 0;
        buffer[45] = 0;
        buffer[46] = 0;
        buffer[47] = (byte) 0xff;

        return buffer;
    }

    private static String saveToSdCard(byte[] data) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "demopos" + File.separator + "2.bmp";
            File mFile = new File(filePath);
            if (!mFile.getParentFile().exists()) {
                mFile.getParentFile().mkdirs();
            }
            mFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(mFile);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 图片转byte
     */
    public static byte[] toBytes(Bitmap bmp) {
        // Copies the raw pixel memory in the bitmap's own config, not BMP-encoded data. The buffer
        // is sized by getByteCount.
        ByteBuffer buf = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(buf);
        return buf.array();
    }

}
