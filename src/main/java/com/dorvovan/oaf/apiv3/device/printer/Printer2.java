/*
 * Declares the printer operations offered to callers: settings, paper feed, status, and printing
 * text, bitmaps, barcodes and codes with alignment and options. PrinterWrapper implements each one
 * by forwarding to a device Printer, and the int-returning methods pass back the device's value.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public interface Printer2 {
    void setPrinterSettings(GrayLevel level);

    void setTypeface(Typeface typeface);

    /**
     * PrinterWrapper's implementation blocks until the device reports a result.
     */
    int feedPaper(boolean enablePaperOut);

    int getStatus();

    void setPrintSpeed(int speed);

    int getPrintDensity();

    void setPrintDensity(int density);

    int printText(String text, int fontSize, Alignment alignment, boolean bold);

    int printText(String text, int fontSize, Alignment alignment, PrintOptions printOptions);

    int printTextWithOptions(String text, TextFormat options, Alignment alignment);

    int printTextWithOptions(String text,  TextFormat options, Alignment alignment, PrintOptions printOptions);

    int printTextWithFont(String text, String fontName, int fontSize, boolean bold);

    int printTextWithFont(String text, String fontName, int fontSize, PrintOptions printOptions);

    int printTextWithFontAndOptions(String text, String fontName, TextFormat options);

    int printTextWithFontAndOptions(String text, String fontName, TextFormat options, PrintOptions printOptions);

    int printBitmap(Bitmap bitmap, Alignment alignment);

    int printBarcode(String barcodeStr, int modWidth, int height, int position_str, BarcodeType type, Alignment alignment);

    int printBarcode(String barcodeStr, int modWidth, int height, int position_str, BarcodeType type, Alignment alignment, boolean printToLeft);

    /**
     * PrinterWrapper sends this to the device's QR code call.
     */
    int printLine(String qrCode, int height, Alignment alignment);

    int printWithMargin(String qrCode, int size, int height, int margin, Alignment alignment);

    void release();
}
