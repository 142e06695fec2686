/*
 * Adapts the device Printer from DeviceManager2 to the Printer2 interface. Every method forwards
 * to one Printer call, often under a different name, and returns its result unchanged. feedPaper
 * is the one blocking method: it starts printing with a listener and waits on a latch until the
 * result arrives, so callers should not make it on a thread that must stay responsive.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.dorvovan.oaf.apiv3.DeviceManager2;

import java.util.concurrent.CountDownLatch;

//适配器
public class PrinterWrapper implements  Printer2 {

    /**
     * Fetched once at construction; every call goes to this instance.
     */
    Printer printer;

    public  PrinterWrapper(final Context context){
        printer =  DeviceManager2.getInstance(context).getPrinter();
    }

    @Override
    public int getPrintDensity() {
        // Returns the device's maximum width value.
        return printer.getMaxWidth();
    }

    @Override
    public void setPrintDensity(int density) {
        // Passes density to the device's speed setter.
        printer.setSpeed(density);
    }


    @Override
    public void setPrinterSettings(GrayLevel level) {
        printer.setGrayLevel(level);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        printer.setTypeface(typeface);
    }

    @Override
    public int feedPaper(boolean enablePaperOut) {
        // startPrint reports through a callback, so a latch and a one-element array carry the
        // result back to this thread; the array is needed because the anonymous listener can only
        // capture effectively final locals.
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = new int[1];
        int rc = printer.startPrint(enablePaperOut, new PrintListener() {
            @Override
            public void onPrintResult(int ret) {

                code[0] = ret;
                done.countDown();
            }
        });
        // An empty queue returns an error without calling the listener.
        if (rc != 0) {
            // Returning here also avoids waiting on a latch that nothing will count down.
            return rc;
        }
        try {
            // Waits with no timeout; the calling thread stays blocked until onPrintResult runs.
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports -1, since no device result was received.
            Thread.currentThread().interrupt();
            return -1;
        }
        return code[0];
    }

    @Override
    public int getStatus() {
        return printer.getStatus();
    }

    @Override
    public int printText(String text, int fontSize, Alignment alignment, boolean bold) {
        return printer.printText(text,fontSize,alignment,bold);
    }

    @Override
    public int printText(String text, int fontSize, Alignment alignment, PrintOptions printOptions) {
        return printer.printTextWithOptions(text,fontSize,alignment,printOptions);
    }

    @Override
    public int printTextWithOptions(String text, TextFormat options, Alignment alignment) {
        return printer.printStyledText(text, options,alignment);
    }

    @Override
    public int printTextWithOptions(String text, TextFormat options, Alignment alignment, PrintOptions printOptions) {
        return printer.printStyledTextWithOptions(text, options, alignment,printOptions);
    }

    @Override
    public int printTextWithFont(String text, String fontName, int fontSize, boolean bold) {
        return printer.printTextWithFont(text, fontName, fontSize, bold);

    }

    @Override
    public int printTextWithFont(String text, String fontName, int fontSize, PrintOptions printOptions) {
        return printer.printTextWithFontOptions(text, fontName, fontSize, printOptions);
    }

    @Override
    public int printTextWithFontAndOptions(String text, String fontName, TextFormat options) {
        return printer.printStyledTextWithFont(text, fontName, options);

    }

    @Override
    public int printTextWithFontAndOptions(String text, String fontName, TextFormat options, PrintOptions printOptions) {
        return printer.printStyledTextWithFontOptions(text, fontName, options,printOptions);
    }

    @Override
    public int printBitmap(Bitmap bitmap, Alignment alignment) {
        return printer.printBitmap(bitmap,alignment);

    }

    @Override
    public int printBarcode(String barcodeStr, int modWidth, int height, int position_str, BarcodeType type, Alignment alignment) {
        return printer.printBarcode(barcodeStr,modWidth,height,position_str,type,alignment);

    }

    @Override
    public int printBarcode(String barcodeStr, int modWidth, int height, int position_str, BarcodeType type, Alignment alignment, boolean printToLeft) {
        return printer.printBarcodeWithText(barcodeStr,modWidth,height,position_str,type,alignment,printToLeft);

    }

    @Override
    public int printLine(String qrCode, int height, Alignment alignment) {
        // Sends the string and height to the device's QR code call.
        return printer.printQrCode(qrCode,height,alignment);
    }

    @Override
    public int printWithMargin(String qrCode, int size, int height, int margin, Alignment alignment) {
        return printer.printQrCodeWithSize(qrCode,size, height, margin, alignment);

    }

    @Override
    public void setPrintSpeed(int speed) {
        // Passes speed to the device's paper feed call.
        printer.feedPaper(speed);
    }

    @Override
    public void release() {
        // Resets the device printer.
        printer.resetPrinter();
    }
}
