/*
 * Turns receipt text into calls on a vector printer and waits for the job to finish. print splits
 * the text on CRLF, fillPrinter groups the lines into text and image buffers and queues them with
 * addText and addImage, then initPrinter sets the font and paper cutting before startPrint runs.
 * The flag fields carry state between these steps: fillFailed tells print whether queuing broke
 * off, and printingFinished is cleared at each flush and set by the print listener, which print
 * polls. Listener results become paper-out, overheat or broken-printer exceptions.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.vectorprinter.OnPrintListener;
import com.usdk.apiservice.aidl.vectorprinter.UVectorPrinter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckPrinter implements BaseCheckPrinter {
    private final String TAG = CheckPrinter.class.getCanonicalName();

    private final UVectorPrinter printer;
    private final Logger logger;
    /**
     * Cleared at each flush in fillPrinter and set by either listener callback. print spins on it,
     * so it must be cleared before startPrint or the wait would end at once.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);
    /**
     * Reset at the start of each fillPrinter call and set only when a queuing call throws
     * RemoteException.
     */
    private final AtomicBoolean fillFailed = new AtomicBoolean(false);
    /**
     * Lines per flush. Once 128 lines are buffered they are sent to the printer and the buffers
     * cleared, and the last line of the text always flushes whatever remains.
     */
    private final static int MAX_LINES = 128;

    /**
     * Kind of buffer a line belongs to. Consecutive lines share a buffer while their state stays
     * the same, and each found image gets a buffer of its own.
     */
    private enum State {
        NORMAL, BOLD, IMAGE
    }

    public CheckPrinter(UVectorPrinter printer) {
        this.printer = printer;
        this.logger = Logger.instance();
    }

    /**
     * Moves cour.ttf from conffiles to external storage, where an earlier print left it when
     * conffiles holds none, and points the printer at it. A failed move throws IOException, which
     * print turns into ERROR_PRINTER_IS_BROKEN.
     */
    private void initPrinter(final Context context) throws RemoteException, IOException {
        Bundle bundle = new Bundle();
        final File courFont = FilesUtils.getFile(context, "conffiles", "cour.ttf");
        // When conffiles has no cour.ttf, the external-storage path is used without checking that
        // the file is there.
        final File courFontTargetFile = courFont == null ? new File(FilesUtils.getExternalStorageDirectory(), "cour.ttf")
                : FilesUtils.moveFile(courFont, FilesUtils.getExternalStorageDirectory());
        bundle.putString("customTypefacePath", courFontTargetFile.getAbsolutePath());
        bundle.putFloat("letterSpacing", 0.0f);
        bundle.putBoolean("autoCutPaper", true);
        printer.init(bundle);
    }

    /**
     * A RemoteException is logged and recorded. Lines after the failing call are not added, and
     * print then reports the printer as broken instead of printing.
     */
    private void fillPrinter(List<String> lines, Context context) {
        fillFailed.set(false);
        try {
            int lineCount = 0;
            State prevState = State.NORMAL;
            List<Pair<State, StringBuilder>> printBuffers = new ArrayList<>();
            Map<StringBuilder, Bitmap> images = new IdentityHashMap<>();
            // lineCount restarts after each flush, while ii counts every line so far and detects
            // the last one.
            int ii = 0;
            for (String line : lines) {
                ii++;
                State state = State.NORMAL;
                String formattedLine = line;
                String imgPath = "";
                Bitmap image = null;
                // Empty lines skip all marker checks and stay NORMAL, so they print as 32 spaces.
                if (!line.isEmpty()) {
                    // The prefixes !, # and & are checked in that order, and each strips one
                    // character and marks the line bold, so "!#Total" prints "Total" in a bold
                    // buffer. Each later check guards against the string having become empty.
                    if (formattedLine.charAt(0) == '!') {
                        formattedLine = formattedLine.substring(1);
                        state = State.BOLD;
                    }
                    if (!formattedLine.isEmpty() && formattedLine.charAt(0) == '#') {
                        formattedLine = formattedLine.substring(1);
                        state = State.BOLD;
                    }
                    if (!formattedLine.isEmpty() && formattedLine.charAt(0) == '&') {
                        formattedLine = formattedLine.substring(1);
                        state = State.BOLD;
                    }
                    // An image marker may follow the bold markers and overrides them. Every ~ in
                    // the rest is removed and the result trimmed, so "~logo.png~" loads
                    // filesDir/conffiles/logo.png.
                    if (!formattedLine.isEmpty() && formattedLine.charAt(0) == '~') {
                        String imgName = formattedLine.substring(1);
                        imgName = imgName.replace("~", "").trim();
                        imgPath = context.getFilesDir().getAbsolutePath() + "/conffiles/" + imgName;
                        formattedLine = "";
                        state = State.IMAGE;
                        File imgFile = new File(imgPath);
                        if (imgFile.exists()) {
                            // The image is held with its buffer until the flush below, which
                            // queues it in order with the text.
                            image = BitmapFactory.decodeFile(imgPath);
                        } else {
                            imgPath = null;
                        }
                    }
                    // This check sees a $ only when no ~ was found on the line, because the ~
                    // branch empties formattedLine.
                    if (!formattedLine.isEmpty() && formattedLine.charAt(0) == '$') {
                        String imgb64 = formattedLine.substring(1);
                        imgb64 = imgb64.replace("$", "").trim();
                        formattedLine = "";
                        state = State.IMAGE;
                        Bitmap bitmap = BitmapUtils.initFromBase64(imgb64);
                        if (bitmap != null) {
                            image = bitmap;
                        } else {
                            imgPath = null;
                        }
                    }
                }
                // A found image always opens a new buffer. The StringBuilder object itself is the
                // key in the IdentityHashMap, so equal empty builders are never confused. A
                // missing image falls to the state comparison and may share the previous IMAGE
                // buffer or open one with no map entry.
                if (state == State.IMAGE && imgPath != null) {
                    printBuffers.add(new Pair<>(state, new StringBuilder()));
                    images.put(printBuffers.get(printBuffers.size() - 1).second, image);
                } else if (state != prevState)
                    printBuffers.add(new Pair<>(state, new StringBuilder()));


                // Only reached empty on the first line after a flush, when that line's state
                // equals prevState.
                if (printBuffers.size() == 0) {
                    printBuffers.add(new Pair<>(state, new StringBuilder()));
                }

                if (state != State.IMAGE) {
                    printBuffers.get(printBuffers.size() - 1).second.append(formattedLine);

                    // Lines of up to 32 characters are padded to 32 and end with a newline, so
                    // "Total" gets 27 spaces. Longer lines get neither, so the next line in the
                    // same buffer follows straight on.
                    if (formattedLine.length() <= 32) {
                        if (formattedLine.length() < 32)
                            printBuffers.get(printBuffers.size() - 1).second.append(getSpaces(formattedLine));
                        printBuffers.get(printBuffers.size() - 1).second.append("\n");
                    }
                }

                lineCount++;

                // The ii check makes the last line flush even below 128. Each fillPrinter run from
                // print therefore leaves nothing buffered and clears printingFinished.
                if (lineCount == MAX_LINES || ii == lines.size()) {
                    for (Pair<State, StringBuilder> buffer : printBuffers) {
                        // An image buffer opened for a missing image holds no picture.
                        if (buffer.first == State.IMAGE) {
                            if (images.containsKey(buffer.second))
                                printer.addImage(null, images.get(buffer.second));
                            continue;
                        }
                        // Every text buffer gets the same layout parameters. The state only
                        // decides where one addText call ends and the next begins.
                        Bundle param = new Bundle();
                        param.putInt("alignment", 1);
                        param.putInt("textSize", 3);
                        param.putInt("fontSize", 20);
                        param.putFloat("scaleX", 1.02f);
                        String text = buffer.second.toString();
                        printer.addText(param, text);
                    }
                    printingFinished.set(false);
                    lineCount = 0;
                    printBuffers.clear();
                }
                // prevState survives flushes, so after a flush a new buffer opens only if the
                // state changes or the list is empty.
                prevState = state;
            }
        } catch (RemoteException e) {
            logger.e(TAG, Log.getStackTraceString(e));
            fillFailed.set(true);
        }
    }

    /**
     * Returns the padding that brings a line up to 32 characters, or an empty builder for lines of
     * 32 or more.
     */
    private StringBuilder getSpaces(String formattedLine) {
        StringBuilder text = new StringBuilder();
        int len = formattedLine.length();
        while (len < 32) {
            text.append(" ");
            len++;
        }
        return text;
    }

    /**
     * Blocks until the printer reports a result. Content is queued first, then the printer is
     * initialised and started, then the thread polls every 100 ms with no upper bound.
     */
    @Override
    public void print(Context context, String text) throws PrintException {
        try {
            // A limit of -1 keeps trailing empty strings, so "A\r\n" gives ["A", ""]; the empty
            // entry after a closing "\r\n" is not a line and is dropped.
            String[] linesArray = text.split("\r\n", -1);
            List<String> lines = Arrays.asList(linesArray);
            // A lone empty string is kept, so empty text still prints one blank line.
            if (lines.size() > 1 && lines.get(lines.size() - 1).isEmpty()) lines = lines.subList(0, lines.size() - 1);
            fillPrinter(lines, context);
            // A queuing failure stops here, before initPrinter and startPrint.
            if (fillFailed.get())
                throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            // Written on the listener thread and read after the wait. A new one is made per call,
            // so each job reports only its own code.
            AtomicInteger printResult = new AtomicInteger();
            initPrinter(context);
            printer.startPrint(new OnPrintListener.Stub() {
                @Override
                public void onFinish() throws RemoteException {
                    printingFinished.set(true);
                    printResult.set(0);
                }

                @Override
                public void onError(int errno, String message) throws RemoteException {
                    printingFinished.set(true);
                    printResult.set(errno);
                }

                @Override
                public void onStart() throws RemoteException {
                }
            });
            // An interrupt is printed and ignored, and the loop keeps waiting.
            while (!printingFinished.get()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 240 and 244 (paper out) and 243 (overheat) raise their own errors. Any other nonzero
            // code reports the printer as broken; 0 from onFinish returns normally.
            if (printResult.get() == 240 || printResult.get() == 244)
                throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
            else if (printResult.get() == 243)
                throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
            else if (printResult.get() != 0)
                throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            else
                return;
        } catch (RemoteException e) {
        } catch (IOException e) {
        }
        // Reached only after a RemoteException or IOException from initPrinter or startPrint was
        // caught above, so both become the broken-printer error.
        throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
    }

    @Override
    public boolean isPaperMissing() {
        try {
            // Uses the same paper-out codes as print. A RemoteException is logged and reported as
            // paper present.
            int status = printer.getStatus();
            return status == 240 || status == 244;
        } catch (RemoteException e) {
            logger.e(TAG, "IsPaperMissing exception " + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * open and close do nothing; all printer setup happens per job inside print.
     */
    @Override
    public void open() {

    }

    @Override
    public void close() {

    }
}
