/*
 * Prints receipts on the built-in printer through the vendor print service. print turns a
 * CRLF-separated string into queued text and bitmap lines, where a leading marker picks bold text,
 * an image file from conffiles or a Base64 image. It then runs startPrint on a worker thread while
 * the caller polls a shared finished flag against a timeout that grows with the line count. The
 * worker records its result code in atomic flags, which the caller turns into PrintException codes
 * after the wait. The constructor already calls open.
 */
package com.torrovik.cardterminal.hal.i9100;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.selderix.sdk.print.PrinterProviderImpl;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckPrinter implements BaseCheckPrinter {
    private static final String TAG = CheckPrinter.class.getName();

    private PrinterProviderImpl mPrintManager = null;
    /**
     * Shared between the worker thread and the caller; they are atomic so that the worker's writes
     * are seen by the polling thread, and they are reset at the start of each print.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);
    private final AtomicBoolean overheat = new AtomicBoolean(false);
    private final AtomicBoolean noPaper = new AtomicBoolean(false);
    private final AtomicBoolean otherError = new AtomicBoolean(false);
    private static final int TEXT_SIZE = 20;
    private static final int MAX_LINES = 128;
    /**
     * Per-line allowance in milliseconds added to the base timeout; for example, 20 lines give
     * 10000 + 20 * 150 = 13000 ms.
     */
    private final int ONE_LINE_PRINT_TIME = 150;
    private final int PRINT_CHECK_DEFAULT_TIMEOUT = 10000;

    private final String FONT_PATH = "droid_sans_mono_fixed.ttf";
    /**
     * Sent with every text line; initFont moves the font here from conffiles when it is absent.
     */
    private String FULL_FONT_PATH = FilesUtils.getExternalStorageDirectory() + "/" + FONT_PATH;

    CheckPrinter(Context context) {
        mPrintManager = PrinterProviderImpl.getInstance(context);
        open();
    }

    /**
     * Moves the font rather than copying it, and only logs failures, so printing goes on with this
     * path even if the font is not there.
     */
    private void initFont(Context context) {
        if (new File(FULL_FONT_PATH).exists()) {
            //File already exists, nothing to do
            return;
        }
        File fontFile = FilesUtils.getFile(context, "conffiles", FONT_PATH);
        if (fontFile == null || !fontFile.exists()) {
            Logger.instance().e(TAG, "Font file not found in confFiles");
            return;
        }
        try {
            FilesUtils.moveFile(fontFile, FilesUtils.getExternalStorageDirectory());
        } catch (IOException e) {
            Logger.instance().e(TAG, "Failed to copy font to external directory" + Log.getStackTraceString(e));
        }
    }

    /**
     * Queues one text line; only size and boldness vary, while line height, align and font path
     * are the same for every line.
     */
    private void addTextLine(String text, int textSize, boolean bold) {
        Bundle textParam = new Bundle();
        textParam.putInt("fontSize", textSize);
        textParam.putBoolean("fontBold", bold);
        textParam.putInt("lineHeight", 1);
        textParam.putInt("align", 0);
        textParam.putString("fontName", FULL_FONT_PATH);
        mPrintManager.addText(textParam, text);
    }

    private void addImageLine(Bitmap bitmap) {
        mPrintManager.addBitmap(bitmap, 0);
    }

    @Override
    public void print(Context context, String lines) throws PrintException {
        try {
            // A setGray failure is only logged, and printing continues.
            mPrintManager.setGray(6);
        } catch (Exception ex) {
            Logger.instance().e(TAG, "Initialization of PrintManager failed with an error." + Log.getStackTraceString(ex));
        }

        initFont(context);

        //Reset print manager state.
        printingFinished.set(false);
        overheat.set(false);
        noPaper.set(false);
        otherError.set(false);

        // Limit -1 keeps trailing empty strings, so "A\r\n" gives "A" and "", and the last one
        // prints as a blank line; an empty input gives one empty element.
        List<String> values = Arrays.asList(lines.split("\r\n", -1));
        if (values.isEmpty()) {
            // nothing to do.
            return;
        }
        for(String line: values){
            // Empty lines are handled first because the charAt(0) checks below would throw on
            // them.
            if (line.isEmpty()) {
                addTextLine(line, TEXT_SIZE, false);
            } else if (line.charAt(0) == '!' || line.charAt(0) == '#' || line.charAt(0) == '&'){
                line = line.substring(1);
                addTextLine(line, TEXT_SIZE, true);
            } else if (line.charAt(0) == '~'){
                line = line.substring(1);
                line = line.replace("~", "").trim();
                String filePath = context.getFilesDir().getAbsolutePath() + "/conffiles/" + line;
                File file = new File(filePath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    addImageLine(bitmap);
                }
            } else if (line.charAt(0) == '$'){
                line = line.substring(1);
                line = line.replace("$", "").trim();
                Bitmap bitmap = BitmapUtils.initFromBase64(line);
                if (bitmap != null) {
                    addImageLine(bitmap);
                }
            } else {
                addTextLine(line, TEXT_SIZE, false);
            }
        }
        // Runs on its own thread so the caller can enforce a timeout. The finally block ends the
        // wait loop even when startPrint throws; in that case the other-error flag is set.
        new Thread(() -> {
            try {
                Logger.instance().d(TAG, "Start printing:");
                int res = mPrintManager.startPrint();
                // Maps 244 to paper out and 243 to overheat; any other non-zero code counts as
                // another error.
                if (res == 244) {
                    noPaper.set(true);
                } else if (res == 243) {
                    overheat.set(true);
                } else if (res != 0) {
                    otherError.set(true);
                }
                Logger.instance().d(TAG, "End printing, result:" + res);
            } catch (Exception ex) {
                Logger.instance().d(TAG, "Get error while printing:" + Log.getStackTraceString(ex));
                otherError.set(true);
            } finally {
                printingFinished.set(true);
            }
        }).start();
        // Polls every 50 ms. On timeout it throws, but the worker thread is not stopped and may
        // still be printing.
        int totalWaitTime = 0;
        while (!printingFinished.get()) {
            try {
                if (totalWaitTime < (PRINT_CHECK_DEFAULT_TIMEOUT + values.size() * ONE_LINE_PRINT_TIME)) {
                    Thread.sleep(50);
                    totalWaitTime += 50;
                } else {
                    Logger.instance().d(TAG, "Timeout is reached while do print. Abort printing");
                    throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt status before turning the interruption into a
                // PrintException.
                Thread.currentThread().interrupt();
                throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            }
        }
        // If several flags are set, paper out wins over overheat, which wins over other errors.
        if (noPaper.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
        } else if (overheat.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
        } else if (otherError.get()) {
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }

    @Override
    public boolean isPaperMissing() {
        // The status codes listed count as paper missing; any other status, including other
        // errors, returns false.
        switch (mPrintManager.getStatus()) {
        case 224:
        case 238:
        case 240:
        case 251:
        case 252:
            return true;
        default:
            return false;
        }
    }

    @Override
    public void open() {
        // The constructor calls this, so a new instance is already initialised.
        mPrintManager.initPrint();
    }

    @Override
    public void close() {
        mPrintManager.close();
    }
}
