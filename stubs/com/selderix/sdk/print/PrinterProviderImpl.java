// Stand-in for the i9100 SDK's printer provider (com.selderix.sdk.print.PrinterProviderImpl, which
// drives the device's thermal printer; missing from the tree, not served by a registry). It keeps
// the printer's state: the page being composed, the paper roll, the print density, and what came
// out of the printer (text lines as text, images as "[image WxH]").
package com.selderix.sdk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PrinterProviderImpl {
    /** Results and states: 0 ready / printed, 240 out of paper (status), 244 out of paper (print). */
    private static final int OK = 0;
    private static final int STATUS_NO_PAPER = 240;
    private static final int PRINT_NO_PAPER = 244;
    private static final int NOT_OPEN = -1;

    private static PrinterProviderImpl instance;

    private static boolean paper = true;
    private static final List<String> PRINTED = new ArrayList<>();

    private final List<String> page = new ArrayList<>();
    private boolean open;
    private int gray;

    public static synchronized PrinterProviderImpl getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterProviderImpl();
        }
        return instance;
    }

    public synchronized int initPrint() {
        open = true;
        page.clear();
        return OK;
    }

    /**
     * Adds a text line; "fontBold" prints it bold (shown as "**line**").
     */
    public synchronized int addText(Bundle format, String text) {
        if (!open) {
            return NOT_OPEN;
        }
        page.add(format != null && format.getBoolean("fontBold") ? "**" + text + "**" : text);
        return OK;
    }

    public synchronized int addBitmap(Bitmap bitmap, int offset) {
        if (!open) {
            return NOT_OPEN;
        }
        page.add("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        return OK;
    }

    public synchronized int setGray(int level) {
        gray = level;
        return OK;
    }

    /**
     * Prints the page composed so far and starts a new one.
     */
    public int startPrint() {
        synchronized (this) {
            if (!open) {
                return NOT_OPEN;
            }
            if (!hasPaper()) {
                return PRINT_NO_PAPER;
            }
            synchronized (PRINTED) {
                PRINTED.addAll(page);
            }
            page.clear();
            return OK;
        }
    }

    public int getStatus() {
        return hasPaper() ? OK : STATUS_NO_PAPER;
    }

    public synchronized int close() {
        open = false;
        page.clear();
        return OK;
    }

    // ---- the world around the printer ----

    public static synchronized void loadPaper(boolean loaded) {
        paper = loaded;
    }

    private static synchronized boolean hasPaper() {
        return paper;
    }

    public static List<String> printed() {
        synchronized (PRINTED) {
            return new ArrayList<>(PRINTED);
        }
    }
}
