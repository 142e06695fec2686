/*
 * Prints text and images through the SDK PrinterBuilder. print splits the text on CRLF and points
 * the printer at a font file made from an app asset. fillPrinter turns the lines into blocks of
 * styled text and bitmaps queued on the builder. print then submits the job, blocks while polling
 * a flag set by the result listener, and turns a non-zero error code into a PrintException. Line
 * prefixes pick bold, font size or an image, and the queue is flushed every 128 lines.
 */
package com.torrovik.cardterminal.hal.k10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.torrovik.utils.logger.Logger;
import com.pos.sdk.printer.PrinterBuilder;
import com.pos.sdk.printer.PrinterResultListener;
import com.pos.sdk.printer.param.Alignment;
import com.pos.sdk.printer.param.BitmapParam;
import com.pos.sdk.printer.param.StyledTextParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckPrinter implements BaseCheckPrinter {
    private final String TAG = CheckPrinter.class.getCanonicalName();
    private final PrinterBuilder printer;
    /**
     * After this many lines, fillPrinter queues the collected blocks on the printer and starts new
     * ones.
     */
    private static final int MAX_LINES = 128;//max_lines is 128
    /**
     * Shared between the listener callbacks, which run on another thread, and the wait loop in
     * print, hence the atomic type.
     */
    private final AtomicBoolean printingFinished = new AtomicBoolean(false);

    public CheckPrinter(PrinterBuilder printer){
        this.printer = printer;
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    @Override
    public boolean isPaperMissing() {
        // State code 32 is the same value that print maps to ERROR_PRN_PAPEROUT.
        return printer.getState().getStateCode() == 32;
    }

    @Override
    public void print(Context ctx, String str) throws PrintException {
        final String EOL_PRN = "\r\n";
        ArrayList<String> content = new ArrayList<>();
        // Reset before the job starts, so the wait loop cannot end early on a flag left from an
        // earlier print.
        printingFinished.set(false);
        printer.isReady();
        setTypeface(ctx);

        // Limit -1 keeps trailing empty strings, so text ending in "\r\n" gives a final empty
        // entry; it is not a line and is dropped.
        content.addAll(Arrays.asList(str.split(EOL_PRN, -1)));
        if (content.size() > 1 && content.get(content.size() - 1).isEmpty()) content.remove(content.size() - 1);
        // All parameters are queued here first; the print call below submits them as one job.
        fillPrinter(content, ctx);
        AtomicInteger printResult = new AtomicInteger();
        printer.print(new Bundle(), new PrinterResultListener.ResultListenerStub() {
            @Override
            public void onPrintFinish() throws android.os.RemoteException {
                printingFinished.set(true);
            }

            @Override
            public void onPrintError(int i, String s) throws android.os.RemoteException {
                printResult.set(i);
                printingFinished.set(true);
            }
        });

        // Blocks the caller, checking every 100 ms until onPrintFinish or onPrintError runs; an
        // interrupt is printed and the wait continues.
        while (!printingFinished.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Codes 32 and 16 have their own errors; other non-zero codes report a broken printer.
        if (printResult.get() != 0)
            switch (printResult.get()) {
                case 32:
                    throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
                case 16:
                    throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
                default:
                    throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
            }

    }

    private enum State {
        NORMAL, BOLD, IMAGE
    }

    /**
     * Copies the asset cour2.ttf to a fixed file path and passes that path as both the CN and EN
     * typeface. Any exception is logged and the job goes on without these extras.
     */
    private void setTypeface(Context ctx) {
        try {
            byte[] fontBuffer;
            try (InputStream fontStream = ctx.getAssets().open("cour2.ttf")) {
                fontBuffer = inputStream2byte(fontStream);
            }

            String filepath = "mnt/sdcard/addTestData."+"ttf";
            File file = new File(filepath);

            if (!file.exists()) {
                // The file is written only when it is absent; an existing file at this path is
                // used as it is.
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(fontBuffer);
                fos.close();
            }

            Bundle bundle = new Bundle();

            bundle.putString("TAG_PRINT_TYPEFACE_CN", filepath);
            bundle.putString("TAG_PRINT_TYPEFACE_EN", filepath);
            printer.setExtras(bundle);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }
    /**
     * Reads in 100-byte chunks until read returns 0 or -1 and returns all bytes read.
     */
    private static byte[] inputStream2byte(InputStream in) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int rc;
        while ((rc = in.read(buffer, 0, buffer.length)) > 0) {
            outStream.write(buffer, 0, rc);
        }
        return outStream.toByteArray();
    }

    /**
     * Pads to 32 columns; for example "TOTAL" (5 chars) gets 27 spaces, and a line of 32 or more
     * chars gets none.
     */
    private StringBuilder getSpaces(String line) {
        StringBuilder builder = new StringBuilder();
        for (int i = line.length(); i < 32; i++) builder.append(" ");
        return builder;
    }

    /**
     * Groups consecutive lines with the same state and font size into one block, so that each
     * block becomes styled text with one bold flag and one size.
     */
    private void fillPrinter(List<String> lines, Context ctx) {
        int countlines = 0;
        int totalCount = 0;
        State previousState = State.NORMAL;
        List<Pair<State, StringBuilder>> blocks = new ArrayList<>();
        List<Integer> blockSizes = new ArrayList<>();
        List<BitmapParam> blockBitmaps = new ArrayList<>();
        // The starting values match a plain line, so a first plain line opens its block through
        // the default-block branch rather than the comparison.
        int previousFontSize = 18;

        for (String line : lines) {
            totalCount++;
            String text = line;
            // Each block keeps the size of the line that opened it.
            int printFontSize = 18;
            // Prefixes are checked in this order on the remaining text, so they can stack: "!#x"
            // first sets size 28, then size 48, leaving bold "x" at 48.
            State state = State.NORMAL;
            String imgPath = "";
            BitmapParam lineBitmap = null;

            //parsing string
            if (!text.isEmpty() && text.charAt(0) == '!') {
                state = State.BOLD;
                text = text.substring(1);
                printFontSize = 28;
            }

            if (!text.isEmpty() && text.charAt(0) == '#') {
                state = State.BOLD;
                text = text.substring(1);
                printFontSize = 48;
            }

            // '&' makes the line bold at the default size 18.
            if (!text.isEmpty() && text.charAt(0) == '&') {
                state = State.BOLD;
                text = text.substring(1);
            }

            if (!text.isEmpty() && text.charAt(0) == '~') {// image file line, format ~name.bmp~
                // For example "~logo.bmp~" becomes "logo.bmp", read from the conffiles folder
                // under the app files directory.
                imgPath = text.substring(1).replace("~", "").trim();
                text = "";
                state = State.IMAGE;

                imgPath = ctx.getFilesDir().getAbsolutePath() + "/conffiles/" + imgPath;
                File img  = new File(imgPath);
                // A missing file sets imgPath to null, so no block opens, and because the state is
                // IMAGE no text is added either: the line prints nothing.
                if(img.exists()) {
                    Bitmap imgToPrint  = BitmapFactory.decodeFile(imgPath);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Images are kept with their block and sent in line order with the text.
                    imgToPrint.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] b = stream.toByteArray();
                    imgToPrint.recycle();

                    BitmapParam bitmapParam = new BitmapParam();
                    bitmapParam.setData(b);
                    bitmapParam.setAlignment(Alignment.CENTER);
                    lineBitmap = bitmapParam;
                } else imgPath = null;
            }
            // After a '~' line the text is empty, so a line is never treated as both image kinds.
            if(!text.isEmpty() && text.charAt(0) == '$') {
                text = text.substring(1).replace("$", "").trim();
                imgPath = "";
                state = State.IMAGE;
                Bitmap imgToPrint = BitmapUtils.initFromBase64(text);
                if(imgToPrint!=null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imgToPrint.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] b = stream.toByteArray();
                    imgToPrint.recycle();
                    BitmapParam bitmapParam = new BitmapParam();
                    bitmapParam.setData(b);
                    bitmapParam.setAlignment(Alignment.CENTER);
                    lineBitmap = bitmapParam;
                }
                else {
                    // A Base64 string that does not decode becomes an empty image line with null
                    // imgPath, which prints nothing.
                    text = "";
                    imgPath = null;
                    state = State.IMAGE;
                }
            }
            // Each found image opens a new block; text opens one only when its state or size
            // differs from the previous line.
            if (state == State.IMAGE && imgPath != null) {
                blocks.add(Pair.create(state, new StringBuilder()));
            } else if (state != previousState || printFontSize != previousFontSize) {
                blocks.add(Pair.create(state, new StringBuilder()));
            }

            // default block
            if(blocks.size() == 0) {
                // This branch also runs right after a flush when the next line matches the
                // previous state and size, since no new block was opened for it.
                blocks.add(Pair.create(state, new StringBuilder()));
            }
            // blockSizes and blockBitmaps run parallel to blocks, with one entry added only when a
            // block is new.
            if (blockSizes.size() < blocks.size()) {
                blockSizes.add(printFontSize);
                blockBitmaps.add(lineBitmap);
            }

            if(state != State.IMAGE) {
                blocks.get(blocks.size() - 1).second.append(text);
                // Lines longer than 32 chars get no newline, so they join the next line in one
                // piece; a 40-char line followed by "A" gives one 72-char text of 40 + 1 + 31
                // spaces.
                if (text.length() <= 32) {
                    if (text.length() < 32)
                        blocks.get(blocks.size() - 1).second.append(getSpaces(text));
                    blocks.get(blocks.size() - 1).second.append("\n");
                }
            }
            previousState = state;
            previousFontSize = printFontSize;

            countlines++;
            // Flushes at 128 lines or at the last line; each block queues its bitmap first, then
            // its text pieces in order.
            if (countlines == MAX_LINES || (countlines < MAX_LINES && totalCount == lines.size())) {
                for (int b = 0; b < blocks.size(); b++) {
                    Pair<State, StringBuilder> p = blocks.get(b);
                    if (blockBitmaps.get(b) != null)
                        printer.addBitmapParam(blockBitmaps.get(b));
                    // An image block has an empty builder, and "".split gives one empty string, so
                    // an empty styled text follows each bitmap.
                    String[] parts = p.second.toString().split("\n");
                    for (String aux : parts) {
                        StyledTextParam styledTextParam = new StyledTextParam();
                        styledTextParam.setAlignment(Alignment.CENTER);
                        styledTextParam.setBold(p.first == State.BOLD);
                        styledTextParam.setFontSize(blockSizes.get(b));
                        styledTextParam.setText(aux);
                        printer.addStyledTextParam(styledTextParam);
                    }
                }
                blocks.clear();
                blockSizes.clear();
                blockBitmaps.clear();
                countlines = 0;
                printingFinished.set(false);
            }
        }
    }
}
