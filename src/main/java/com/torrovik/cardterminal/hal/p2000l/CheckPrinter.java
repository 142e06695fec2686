/*
 * Prints receipt text on the terminal's built-in printer through the basewin PrinterBinder
 * service. print splits the text on CRLF and sends it in chunks of up to MAX_LINES lines. Each
 * chunk runs prepare, handleLines, beginPrint and waitPrinter in that order: the binder cache is
 * cleared, the lines are queued, the job is started, and the caller blocks until the listener
 * reports that the job finished or failed. The four AtomicBoolean flags are written by
 * PrinterListener callbacks and read by the polling thread, and they are reset before each chunk.
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.torrovik.utils.logger.Logger;
import com.basewin.aidl.OnPrinterListener;
import com.basewin.models.BitmapPrintLine;
import com.basewin.models.TextPrintLine;
import com.basewin.services.PrinterBinder;
import com.basewin.services.ServiceManager;
import com.google.common.collect.Lists;
import com.pos.sdk.printer.PosPrinter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckPrinter implements BaseCheckPrinter {

    private static final String TAG = CheckPrinter.class.getName();
    private static final int TEXT_SIZE = 20;
    /**
     * Upper bound on lines per print job; for example, 300 lines go out as three jobs of 128, 128
     * and 44 lines.
     */
    private static final int MAX_LINES = 128;

    private PrinterBinder printerBinder;
    /**
     * Set by PrinterListener and polled by waitPrinter; atomics make writes from the callback
     * thread visible to the waiting thread.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);
    private final AtomicBoolean overheat = new AtomicBoolean(false);
    private final AtomicBoolean noPaper = new AtomicBoolean(false);
    private final AtomicBoolean printError = new AtomicBoolean(false);
    private final PrinterListener printer_callback = new PrinterListener();

    /**
     * Extra wait budget in milliseconds added per line on top of the default timeout.
     */
    private final int ONE_LINE_PRINT_TIME = 150;
    private final int PRINT_CHECK_DEFAULT_TIMEOUT = 10000;

    /**
     * Releases any printer binding that is still held before fetching a fresh binder. Both
     * failures are only logged.
     */
    CheckPrinter() {
        try {
            ServiceManager.getInstence().releasePrinter();
        } catch (Exception e) {
            Logger.instance().e(TAG, "Release PrintBuilder failed with an error.");
        }
        try {
            printerBinder = ServiceManager.getInstence().getPrinter();
        } catch (Exception e) {
            Logger.instance().e(TAG, "Initialization of PrintBuilder failed with an error.");
        }
    }

    @Override
    public void open() {
        /* no need to open */
    }

    @Override
    public void close() {
        /* no need to close */
    }

    @Override
    public void print(Context context, String text) throws PrintException {
        // The limit of -1 keeps trailing empty strings, so the line count used for the timeout
        // includes blank lines.
        List<String> split = Arrays.asList(text.split("\r\n", -1));
        if (split.isEmpty()) return;

        // print in chunks of at most MAX_LINES lines
        for (List<String> item : Lists.partition(split, MAX_LINES)) {
            printLines(context, item);
        }
    }

    @Override
    public boolean isPaperMissing() {
        // A single negative paper reading is checked again after 500 ms, and only the second
        // reading decides the result.
        if (!printerBinder.queryIfHavePaper()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
                /* nothing */
            }
        }
        return !printerBinder.queryIfHavePaper();
    }


    /**
     * The order matters: prepare clears the cache and resets the flags before new lines are
     * queued, and waitPrinter must follow beginPrint, because only the callback ends its loop.
     */
    private void printLines(Context context, List<String> lines) throws PrintException {
        prepare();
        handleLines(context, lines);
        beginPrint();
        waitPrinter(lines.size());
    }

    private void handleLines(Context context, List<String> lines) {
        for (String line : lines) {
            // Empty lines queue nothing, but they still count towards the timeout in waitPrinter.
            if (line == null || line.isEmpty()) continue;

            // The first character is a marker and is stripped. '!' and '#' both give bold text;
            // '&' gives bold inverted text.
            if ((line.charAt(0) == '!') || (line.charAt(0) == '#')) { // print bold text
                addTextLine(line.substring(1), TEXT_SIZE, true, false);
            } else if (line.charAt(0) == '&') { // print reverse text
                addTextLine(line.substring(1), TEXT_SIZE, true, true);
            } else if (line.charAt(0) == '~') { // print the image file stored on the disk
                // Removes any further '~' characters and whitespace, then resolves the name under
                // the app's files/conffiles directory. A missing file is skipped silently.
                String filename = line.substring(1).replace("~", "").trim();
                String fullpath = context.getFilesDir().getAbsolutePath() + "/conffiles/" + filename;
                File image = new File(fullpath);
                if (image.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(fullpath);
                    addImageLine(bitmap);
                }
            } else if (line.charAt(0) == '$') { // print base64-encoded image data
                // Removes every '$' from the payload before decoding; a payload that decodes to
                // null is skipped.
                String payload = line.substring(1).replace("$", "").trim();
                Bitmap bitmap = BitmapUtils.initFromBase64(payload);
                if (bitmap != null) {
                    addImageLine(bitmap);
                }
            } else {
                addTextLine(line, TEXT_SIZE, false, false);
            }
        }
    }

    /**
     * Runs before each chunk. The flag reset stops a finish or error from the previous chunk from
     * ending this wait at once.
     */
    private void prepare() throws PrintException {
        printingFinished.set(false);
        overheat.set(false);
        noPaper.set(false);
        printError.set(false);

        printerBinder.cleanCache();
        try {
            // Failures while applying typesetting, font or line spacing are only logged as
            // warnings, so printing goes ahead with whatever settings the printer already has.
            printerBinder.setPrintTypesettingType(2);
            printerBinder.setPrintFont("DroidSansMono.ttf");
            PosPrinter.Parameters parameters = printerBinder.getParameters();
            parameters.setLineSpace(2);
            printerBinder.setParameters(parameters);
        } catch (Exception e) {
            Logger.instance().w(TAG, "FAILED to set printing settings: " + e.toString());
        }
    }

    private void beginPrint() throws PrintException {
        try {
            printerBinder.beginPrint(printer_callback);
        } catch (Exception e) {
            Logger.instance().e(TAG, "print error " + Log.getStackTraceString(e));
        }
    }

    /**
     * Polls every 50 ms until the listener sets printingFinished. The budget is 10000 + 150 ×
     * lines milliseconds, so a full 128-line chunk may take up to 29200 ms before it throws
     * ERROR_PRINTER_IS_BROKEN.
     */
    private void waitPrinter(int lines) throws PrintException {
        int timeout_milis = 0;

        while (!printingFinished.get()) {
            if (timeout_milis < PRINT_CHECK_DEFAULT_TIMEOUT + ONE_LINE_PRINT_TIME * lines) {
                timeout_milis += 50;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                Logger.instance().d(TAG, "Timeout is reached while do print. Abort printing");
                throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            }
        }

        // The flags are checked in a fixed order, so a paper-out error takes precedence over an
        // overheat error, and both take precedence over the generic error.
        if (noPaper.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
        }
        if (overheat.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
        }
        if (printError.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }

    /**
     * Inner (non-static) class so that its callbacks can set the enclosing printer's flags.
     */
    class PrinterListener implements OnPrinterListener {
        @Override
        public void onStart() {
            //do nothing
        }

        @Override
        public void onFinish() {
            printingFinished.set(true);
        }

        @Override
        public void onError(int i, String s) {
            // Any error ends the wait once its flag is set; codes other than these two are
            // reported by waitPrinter as a broken printer.
            switch (i) {
                case -40003:
                    overheat.set(true);
                    break;
                case -40002:
                    noPaper.set(true);
                    break;
                default:
                    printError.set(true);
                    break;
            }
            printingFinished.set(true);
        }
    }

    /**
     * Converts the bitmap to pure black and white by thresholding pixel brightness.
     *
     * @param bitmap source bitmap
     * @return black and white bitmap
     */
    private static Bitmap switchColor(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The source is first drawn onto an ARGB_8888 copy, and every pixel of that copy is then
        // overwritten by the loop below.
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), new Paint());

        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                int pixel = bitmap.getPixel(i, j);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int a = Color.alpha(pixel);
                // Integer mean of the RGB channels against 210; for example (200, 220, 215) gives
                // 635 / 3 = 211, which becomes white, while (200, 200, 200) becomes black.
                if ((r + g + b) / 3 >= 210) {
                    outputBitmap.setPixel(i, j, Color.rgb(255, 255, 255));
                } else {
                    outputBitmap.setPixel(i, j, Color.rgb(0, 0, 0));
                }
            }

        return outputBitmap;
    }

    /**
     * Images are thresholded to black and white before they are queued. Exceptions are logged, so
     * a failed image is left out of the job.
     */
    private void addImageLine(Bitmap bitmap) {
        try {
            BitmapPrintLine line = new BitmapPrintLine();
            line.setType(1);
            line.setPosition(1);
            line.setBitmap(switchColor(bitmap));
            printerBinder.addPrintLine(line);
        } catch (Exception e) {
            Logger.instance().w(TAG, "add IMAGE print line exception " + Log.getStackTraceString(e));
        }
    }

    private void addTextLine(String text, int size, boolean bold, boolean inverse) {
        try {
            TextPrintLine line = new TextPrintLine();
            line.setType(0);
            line.setPosition(0);
            line.setSize(size);
            line.setBold(bold);
            line.setContent(text);
            line.setInvert(inverse);
            // Fetches the printer from ServiceManager on each call instead of using the
            // printerBinder field.
            ServiceManager.getInstence().getPrinter().addPrintLine(line);
        } catch (Exception e) {
            Logger.instance().w(TAG, "add TEXT print line exception " + Log.getStackTraceString(e));
        }
    }
}
