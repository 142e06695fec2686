// Stand-in for the P2000L vendor SDK's printer wrapper: the thermal printer.
package com.basewin.services;

import com.basewin.aidl.OnPrinterListener;
import com.basewin.models.BitmapPrintLine;
import com.basewin.models.PrintLine;
import com.basewin.models.TextPrintLine;
import com.pos.sdk.printer.PosPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines are queued until beginPrint feeds them onto the paper; without paper the job fails with
 * -40002 and the queue is kept.
 */
public class PrinterBinder {
    public static final int ERROR_NO_PAPER = -40002;

    private final List<String> queue = new ArrayList<>();
    private final List<String> paper = new ArrayList<>();
    private PosPrinter.Parameters parameters = new PosPrinter.Parameters();
    private boolean paperLoaded = true;
    private int typesetting;
    private String font;

    public synchronized void setPaperLoaded(boolean paperLoaded) {
        this.paperLoaded = paperLoaded;
    }

    /**
     * The lines fed out so far; a bitmap shows as "[bitmap WxH]".
     */
    public synchronized List<String> getPaper() {
        return new ArrayList<>(paper);
    }

    public synchronized String getFont() {
        return font;
    }

    public synchronized boolean queryIfHavePaper() {
        return paperLoaded;
    }

    public synchronized void cleanCache() {
        queue.clear();
    }

    public synchronized void setPrintTypesettingType(int type) {
        typesetting = type;
    }

    public synchronized void setPrintFont(String font) {
        this.font = font;
    }

    public synchronized PosPrinter.Parameters getParameters() {
        PosPrinter.Parameters copy = new PosPrinter.Parameters();
        copy.setLineSpace(parameters.getLineSpace());
        return copy;
    }

    public synchronized void setParameters(PosPrinter.Parameters parameters) {
        this.parameters = parameters;
    }

    public synchronized void addPrintLine(PrintLine line) {
        if (line instanceof TextPrintLine) {
            queue.add(((TextPrintLine) line).getContent());
        } else if (line instanceof BitmapPrintLine) {
            BitmapPrintLine bitmapLine = (BitmapPrintLine) line;
            queue.add("[bitmap " + bitmapLine.getBitmap().getWidth() + "x" + bitmapLine.getBitmap().getHeight() + "]");
        }
    }

    public void beginPrint(OnPrinterListener listener) {
        boolean printed;
        synchronized (this) {
            printed = paperLoaded;
            if (printed) {
                paper.addAll(queue);
                queue.clear();
            }
        }
        listener.onStart();
        if (printed) {
            listener.onFinish();
        } else {
            listener.onError(ERROR_NO_PAPER, "no paper");
        }
    }

    synchronized void release() {
        queue.clear();
    }
}
