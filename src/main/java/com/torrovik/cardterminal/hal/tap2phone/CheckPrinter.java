/*
 * Meets the printer interface without a device: paper is never reported missing, and open, close
 * and print do nothing and never throw.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;

public class CheckPrinter implements BaseCheckPrinter {

    @Override
    public boolean isPaperMissing() {
        return false;
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    @Override
    public void print(Context context, String data) throws PrintException {

    }

}
