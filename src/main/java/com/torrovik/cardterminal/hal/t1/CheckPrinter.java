/*
 * Turns one receipt string into bitmaps, queues them on the AidlPrinter service, and blocks until
 * that service reports the job done. print() splits the text into lines and passes them to
 * fillPrinter. fillPrinter reads a leading marker on each line to choose bold, large, inverted or
 * image output, and groups runs of same-style lines into blocks. It renders the gathered blocks
 * into one bitmap with PrintTemplate and queues it together with any image. The queue is started
 * with a PrintTextListener, whose callbacks clear printInProgress and set the paper or error flag
 * that print() checks after its wait.
 */
package com.torrovik.cardterminal.hal.t1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.torrovik.utils.logger.Logger;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;
import com.topwise.cloudpos.aidl.printer.Align;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;
import com.topwise.cloudpos.aidl.printer.TextUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckPrinter implements BaseCheckPrinter {
    /**
     * Text lines gathered before a bitmap is rendered and queued; on the 128th line the pending
     * blocks are flushed even when no image or end of input forced it.
     */
    private static final int MAX_LINES = 128;

    private final String TAG = getClass().getCanonicalName();
    private final AidlPrinter printer;
    /**
     * Set by close() and cleared by open(); while set, print() returns without printing or
     * throwing.
     */
    private volatile AtomicBoolean isStop = new AtomicBoolean(false);
    /**
     * Raised from the start of print() until the listener reports finish or error; print() polls
     * it to wait for the job.
     */
    private volatile AtomicBoolean printInProgress = new AtomicBoolean(false);
    /**
     * Result flags for one job: they are cleared at the start of print() and set only by
     * PrintTextListener.onError.
     */
    private volatile AtomicBoolean isPaperMissing = new AtomicBoolean(false);
    private volatile AtomicBoolean isPrintError = new AtomicBoolean(false);

    public CheckPrinter(AidlPrinter printer) {
        this.printer = printer;
    }


    /**
     * Style of a block of lines; IMAGE marks a line that carried a picture and adds no text of its
     * own.
     */
    private enum State {
        NORMAL,
        BOLD,
        IMAGE,
        INVERT,
    }

    /**
     * Walks the lines once, keeping pairList (a style plus the accumulated text) and sizeList
     * (each block's font size) in step by index. It flushes them whenever 128 lines are gathered,
     * the last line is reached, or a line carries a decoded image. A new block starts only when
     * style or font size differs from the previous line, so consecutive plain lines share one
     * builder.
     */
    private void fillPrinter(final List<String> toPrint, Context context) throws RemoteException {
        int listCount = 0;
        State prevState = State.NORMAL;
        int prevFontSize = 18;
        String line;
        int index = 0;
        List<Pair<State, StringBuilder>> pairList = new ArrayList<Pair<State, StringBuilder>>();
        List<Integer> sizeList = new ArrayList<Integer>();

        for (String message : toPrint) {
            line = message;
            index++;
            // Each line starts as normal text at size 18, and the markers below change that.
            State state = State.NORMAL;
            int fontSize = 18;
            String imgName = "";
            Bitmap pendingImage = null;

            //Bold
            if (!line.isEmpty() && line.charAt(0) == '!') {
                // Markers are tested in a fixed order on what is left of the line, so they stack:
                // "!&Total" ends as INVERT at size 28, and "!#X" as BOLD at size 48.
                line = line.substring(1);
                state = State.BOLD;
                fontSize = 28;
            }
            //Big Font
            if (!line.isEmpty() && line.charAt(0) == '#') {
                line = line.substring(1);
                state = State.BOLD;
                fontSize = 48;
            }
            //Invert
            if (!line.isEmpty() && line.charAt(0) == '&') {
                line = line.substring(1);
                state = State.INVERT;
            }

            //Image file from conffiles
            if (!line.isEmpty() && line.charAt(0) == '~') {
                // Drops the marker, any further '~' and outer spaces, and resolves the name under
                // conffiles in the app's files directory: "~logo.bmp~" reads
                // filesDir/conffiles/logo.bmp.
                line = line.substring(1).replace("~", "").trim();
                imgName = context.getFilesDir().getAbsolutePath() + "/conffiles/" + line;
                // The text is emptied so the '$' test below cannot match this line as well.
                line = "";
                state = State.IMAGE;

                File imgFile = new File(imgName);
                if (imgFile.exists()) {
                    // If decoding fails, the bitmap is null, so the line still opens an empty
                    // block but neither forces a flush nor queues an image.
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgName);
                    // Images are queued after the text gathered before them has been flushed.
                    pendingImage = myBitmap;
                } else {
                    // A missing file keeps state IMAGE but nulls imgName, so no image is queued
                    // and the line is grouped like a text line that adds no text.
                    imgName = null;
                }

            }

            //Base64 image
            if (!line.isEmpty() && line.charAt(0) == '$') {
                // The rest of the line, stripped of '$' characters and outer spaces, is decoded as
                // Base64 by BitmapUtils; a null result is handled like a missing file.
                line = line.substring(1).replace("$", "").trim();
                Bitmap bitmap = BitmapUtils.initFromBase64(line);
                imgName = "";
                state = State.IMAGE;
                if (bitmap != null) {
                    pendingImage = bitmap;
                } else {
                    imgName = null;
                }
            }

            // A usable image always opens its own empty block, even right after another image,
            // while other lines open one only on a change of style or size.
            if (state == State.IMAGE && imgName != null) {
                pairList.add(new Pair<State, StringBuilder>(state, new StringBuilder()));
                sizeList.add(fontSize);
            } else {
                if (state != prevState || fontSize != prevFontSize) {
                    pairList.add(new Pair<State, StringBuilder>(state, new StringBuilder()));
                    sizeList.add(fontSize);
                }
            }

            // After a flush pairList is empty while prevState still holds the last line's style,
            // so a following line of the same style would find no block; this check opens one.
            if (pairList.size() == 0) {
                pairList.add(new Pair<State, StringBuilder>(state, new StringBuilder()));
                sizeList.add(fontSize);
            }
            // IMAGE blocks get no text, but their empty builder still splits into one empty
            // string, so rendering adds one blank text unit for them.
            if (state != State.IMAGE) {
                pairList.get(pairList.size() - 1).second.append(line);
                // Lines of up to 32 characters are padded to 32, and every line is ended with a
                // newline.
                if (line.length() <= 32) { //pad lines to 32 characters
                    if (line.length() < 32) {
                        // "TOTAL" (5 characters) gets 27 spaces; lines longer than 32 are kept
                        // whole.
                        pairList.get(pairList.size() - 1).second.append(getSpaces(line));
                    }
                }
                pairList.get(pairList.size() - 1).second.append("\n");
            }
            // Every input line counts toward MAX_LINES, image lines included.
            listCount++;

            // The index test fires on the last input line, so leftover text is always flushed; an
            // image line forces a flush so the text before it is queued first.
            if (listCount == MAX_LINES || (listCount < MAX_LINES && index == toPrint.size()) || pendingImage != null) {
                // The template is cleared first so blocks from an earlier flush are not drawn
                // again; each block's text is split back into lines, one centred text unit per
                // line at the block's size minus one (18 gives 17).
                PrintTemplate template = PrintTemplate.getInstance();
                template.clear();
                for (int i = 0; i < pairList.size(); i++) {
                    Pair<State, StringBuilder> p = pairList.get(i);
                    int blockFontSize = sizeList.get(i);
                    for (String s : p.second.toString().split("\n")) {
                        if (p.first == State.BOLD) {
                            // Bold blocks use the cour_bold.ttf asset; all others, including
                            // inverted and image blocks, use cour.ttf, with reverse set only for
                            // INVERT.
                            template.setTypeface(Typeface.createFromAsset(context.getAssets(), "cour_bold.ttf"));
                            // Each block uses the font size of the lines it holds.
                            template.add(new TextUnit(s, blockFontSize - 1, Align.CENTER));
                        } else {
                            template.setTypeface(Typeface.createFromAsset(context.getAssets(), "cour.ttf"));
                            TextUnit textUnit = new TextUnit(s, blockFontSize - 1, Align.CENTER);
                            textUnit.setReverse(p.first == State.INVERT);
                            template.add(textUnit);
                        }
                    }
                }
                printer.addRuiImage(template.getPrintBitmap(), 0);
                printInProgress.set(true);
                // The count and both lists start empty for the next bitmap, while prevState is
                // kept, which the empty-list check above relies on.
                listCount = 0;
                pairList.clear();
                sizeList.clear();
            }
            // The image is queued after the bitmap holding the text before it, a bitmap that ends
            // with the image's own empty block.
            if (pendingImage != null) {
                printer.addRuiImage(pendingImage, 0);
            }
            // Remembered so the next line can tell whether to open a new block.
            prevState = state;
            prevFontSize = fontSize;

        }
    }


    /**
     * Returns the spaces needed to bring str to 32 characters, and none when it already has 32 or
     * more.
     */
    private StringBuilder getSpaces(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = str.length(); i < 32; i++) {
            sb.append(" ");
        }
        return sb;
    }

    /**
     * Prints one receipt and waits for the result: after the wait, paper out or any other listener
     * error becomes a PrintException. A RemoteException from the service is reported as
     * ERROR_PRN_OVERHEAT. After close() the call does nothing.
     */
    @Override
    public void print(Context context, String toPrint) throws PrintException {
        if (!isStop.get()) {
            try {
                printInProgress.set(true);
                isPaperMissing.set(false);
                isPrintError.set(false);
                // The -1 limit keeps trailing empty entries, so "a\r\nb\r\n" gives ["a", "b", ""].
                // The empty entry after a closing "\r\n" is not a line and is dropped.
                List<String> listPrint = Arrays.asList(toPrint.split("\r\n", -1));
                // The size check keeps a lone empty entry, so an empty receipt still gives one
                // blank line to print.
                if (listPrint.size() > 1 && listPrint.get(listPrint.size() - 1).isEmpty()) listPrint = listPrint.subList(0, listPrint.size() - 1);
                fillPrinter(listPrint, context);
                Logger.instance().i(TAG, "print = " + toPrint);
                printer.printRuiQueue(new PrintTextListener());
                // Blocks the calling thread until the listener clears the flag. An interrupt is
                // printed, restored, and ends the wait.
                while (printInProgress.get()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // Paper out is checked first, so it is the error reported when both flags are set.
                if (isPaperMissing.get()) {
                    throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
                }
                if (isPrintError.get()) {
                    throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
                }
            } catch (RemoteException e) {
                // Any remote failure while filling or starting the queue is reported as
                // overheating, whatever its cause.
                throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
            }
        }
    }

    /**
     * Asks the printer for its current state rather than reading the flag set by onError; state 1
     * counts as paper missing, and a RemoteException is logged and gives false.
     */
    @Override
    public boolean isPaperMissing() {
        boolean isPaperMissing = false;
        try {
            int state = printer.getPrinterState();
            isPaperMissing = (state == 1);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, e, null);
        }
        return isPaperMissing;
    }

    @Override
    public void open() {
        isStop.set(false);
    }

    @Override
    public void close() {
        isStop.set(true);
    }


    /**
     * Receives the end of the job from the printer service; both callbacks clear printInProgress,
     * which releases the polling loop in print().
     */
    class PrintTextListener extends AidlPrinterListener.Stub {
        @Override
        public void onPrintFinish() throws RemoteException {
            printInProgress.set(false);
        }

        @Override
        public void onError(int error) throws RemoteException {
            // Error code 1 is recorded as paper out, any other code as a broken printer, which
            // makes print() throw once its wait ends. The code is stored before the wait is ended.
            if (error == 1) {
                isPaperMissing.set(true);
            } else {
                isPrintError.set(true);
            }
            printInProgress.set(false);

        }
    }

}
