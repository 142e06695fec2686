/*
 * Prints a receipt given as one string of CRLF-separated lines and blocks until the printer
 * reports a result. Each line may start with markers: '!' for bold at size 28, '#' for bold at
 * size 48, '&' for bold, '~' for an image file from the app's conffiles folder, and '$' for a
 * Base64 image. fillPrinter groups consecutive text lines of the same style and size into blocks,
 * padded to 32 columns, and sends them through flushBlocks. Images print directly after the queued
 * text is flushed, so their order is kept. print then starts the job, waits for the listener's
 * result and maps it to a PrintException.
 */
package com.torrovik.cardterminal.hal.n5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.utils.BitmapUtils;
import com.dorvovan.oaf.apiv3.device.printer.Alignment;
import com.dorvovan.oaf.apiv3.device.printer.PrintListener;
import com.dorvovan.oaf.apiv3.device.printer.Printer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckPrinter implements BaseCheckPrinter {
    /**
     * Number of lines after which the queued blocks are sent to the printer.
     */
    private static final int MAX_LINES = 128;
    private final Printer printer;
    /**
     * Set by the print listener when the job ends; print waits on it.
     */
    private final AtomicBoolean printingFinished=new AtomicBoolean(false);

    /**
     * Style of a block: NORMAL and BOLD carry text, and IMAGE marks a line that printed an image
     * or tried to.
     */
    private enum State {
        NORMAL,
        BOLD,
        IMAGE
    }

    public CheckPrinter(Printer printer) {
        this.printer = printer;
    }

    @Override
    public void print(Context context, String data) throws PrintException {
        printingFinished.set(false);
        printer.getStatus();
        printer.setTypeface(Typeface.MONOSPACE);
        printer.setSpeed(0);
        // The -1 limit keeps trailing empty strings, e.g. "a\r\n" gives ["a", ""]. The empty
        // string after a closing "\r\n" is not a line and is dropped; "a\r\n\r\n" keeps one
        // blank line.
        List<String> lines = Arrays.asList(data.split("\r\n", -1));
        if (lines.size() > 1 && lines.get(lines.size() - 1).isEmpty()) lines = lines.subList(0, lines.size() - 1);
        fillPrinter(lines,context);
        AtomicInteger printResult = new AtomicInteger();
        // The listener stores its result in an AtomicInteger and sets the finished flag, which the
        // loop below reads.
        printer.startPrint(true, new PrintListener() {
            @Override
            public void onPrintResult(int i) {
                printResult.set(i);
                printingFinished.set(true);
            }
        });
        // Polls every 100 ms. An interrupt is printed and the wait goes on, so print does not
        // return before the listener fires.
        while (!printingFinished.get()) {
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }
        // -1005 (paper out) and -1008 (overheat) have their own errors; any other nonzero result
        // reports a broken printer.
        if (printResult.get() == -1005) throw new PrintException(PrinterErrors.ERROR_PRN_PAPEROUT);
        if (printResult.get() == -1008) throw new PrintException(PrinterErrors.ERROR_PRN_OVERHEAT);
        if (printResult.get() != 0) throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        return;
    }

    @Override
    public boolean isPaperMissing() {
        // Reports paper as missing when the status equals the paper-out code that print also
        // checks.
        return(printer.getStatus()==-1005);
    }

    private void fillPrinter(List<String> lines,Context context){
        // Parallel lists: block k keeps its style and text in printValue and its font size in
        // blockSizes.
        List<Pair<State,StringBuilder>> printValue=new ArrayList<>();
        List<Integer> blockSizes=new ArrayList<>();
        int i = 0;
        // These start as a plain line at size 18, so a plain first line does not start a block
        // through the change test; the empty-list check below adds one instead.
        State lastState=State.NORMAL;
        int lastFontSize=18;
        for (String s : lines) {
            State stateCurrent=State.NORMAL;
            String imageFileName = "";
            int fontSize=18;
            if (!s.isEmpty()) {
                // Markers are read in the fixed order '!', '#', '&', '~', '$', and each is
                // stripped before the next check. So "!#Total" prints "Total" bold at 48, while
                // "#!Total" prints "!Total" bold at 48.
                if (s.charAt(0) == '!') {
                    s = s.substring(1);
                    stateCurrent=State.BOLD;
                    fontSize=28;
                }
                if (!s.isEmpty() && s.charAt(0) == '#') {
                    s = s.substring(1);
                    stateCurrent=State.BOLD;
                    fontSize=48;
                }
                if (!s.isEmpty() && s.charAt(0) == '&') {
                    s = s.substring(1);
                    stateCurrent=State.BOLD;
                }
                if (!s.isEmpty() && s.charAt(0) == '~') {
                    // Every '~' is removed from the name, so "~logo.bmp~" looks up
                    // conffiles/logo.bmp. A missing file leaves the line as an IMAGE with a null
                    // name, which adds no text.
                    String fileName = s.substring(1).replace("~", "").trim();
                    s = "";
                    imageFileName = context.getFilesDir().getAbsolutePath() + "/conffiles/" + fileName;
                    stateCurrent = State.IMAGE;
                    File imageFile = new File(imageFileName);
                    if (imageFile.exists()) {
                        Bitmap btm = BitmapFactory.decodeFile(imageFileName);
                        // Queued text is sent before the picture so it stays above the picture on
                        // the receipt.
                        flushBlocks(printValue, blockSizes);
                        printer.printBitmap(btm, Alignment.CENTER);
                    } else {
                        imageFileName = null;
                    }
                }

                // This check is not reached after a '~' line, because s was emptied there.
                if (!s.isEmpty() && s.charAt(0) == '$') {
                    s = s.substring(1);
                    // Every '$' is stripped before decoding, so a closing '$' after the Base64
                    // text is allowed. If decoding gives null, the line becomes an IMAGE with a
                    // null name and adds no text.
                    Bitmap bitmap = BitmapUtils.initFromBase64(s.replace("$", "").trim());
                    if (bitmap != null) {
                        s = "";
                        stateCurrent = State.IMAGE;
                        imageFileName = "";
                        flushBlocks(printValue, blockSizes);
                        printer.printBitmap(bitmap, Alignment.CENTER);
                    } else {
                        stateCurrent = State.IMAGE;
                        imageFileName = null;
                    }
                }
            }

            // Each printed image starts a fresh block, so following text is not merged into text
            // queued before it. Otherwise a block starts only when the state or font size changes.
            if (stateCurrent==State.IMAGE&&imageFileName!=null){
                printValue.add(new Pair<>(stateCurrent,new StringBuilder()));
                blockSizes.add(fontSize);
            } else if (stateCurrent!=lastState||fontSize!=lastFontSize){
                printValue.add(new Pair<>(stateCurrent,new StringBuilder()));
                blockSizes.add(fontSize);
            }
            // Makes sure a block exists when a flush has emptied the lists and this line did not
            // start a new block.
            if (printValue.size()==0){
                printValue.add(new Pair<>(stateCurrent,new StringBuilder()));
                blockSizes.add(fontSize);
            }
            if (stateCurrent!=State.IMAGE){
                printValue.get(printValue.size()-1).second.append(s);
                // Text is padded with spaces to 32 columns and ended with a newline, so a
                // 10-character line gets 22 spaces. A line longer than 32 characters is appended
                // with no padding and no newline.
                if (s.length()<=32) {
                    if (s.length() < 32) {
                        printValue.get(printValue.size() - 1).second.append(getSpaces(s));
                    }
                    printValue.get(printValue.size() - 1).second.append("\n");
                }
            }

            i++;

            // Flushes every 128 lines and after the last line. Each block is sent with its own
            // font size.
            if (i%MAX_LINES==0||i==lines.size()){
                flushBlocks(printValue, blockSizes);
                printingFinished.set(false);
            }

            lastState=stateCurrent;
            lastFontSize=fontSize;
        }
    }

    /**
     * Sends each queued block as centered text at its own size, bold for BOLD blocks. It then
     * empties both lists so the next block starts at index 0.
     */
    private void flushBlocks(List<Pair<State,StringBuilder>> printValue, List<Integer> blockSizes){
        for (int k=0;k<printValue.size();k++){
            Pair<State,StringBuilder> item=printValue.get(k);
            printer.printText(item.second.toString(),blockSizes.get(k), Alignment.CENTER, (item.first == State.BOLD));
        }
        printValue.clear();
        blockSizes.clear();
    }

    private StringBuilder getSpaces(String s){
        StringBuilder result=new StringBuilder();
        // Yields 32 minus the length in spaces, or no spaces when the string has 32 or more
        // characters.
        for (int i=s.length();i<32;i++){
            result.append(" ");
        }
        return result;
    }

    /**
     * open and close do nothing here; print works without an earlier open.
     */
    @Override
    public void open() {

    }

    @Override
    public void close() {

    }
}
