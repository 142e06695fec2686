/*
 * Receipt printer contract: print a text source, check for missing paper, and open or close the
 * device.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.cardterminal.hal.exception.printer.PrintException;

public interface BaseCheckPrinter {

    void print(Context context, String src) throws PrintException;

    boolean isPaperMissing();

    void open();

    void close();
}
