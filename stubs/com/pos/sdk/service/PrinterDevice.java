// Stand-in for the thermal printer of the terminal's device service.
package com.pos.sdk.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.pos.sdk.printer.IPrinter;
import com.pos.sdk.printer.PrinterResultListener;
import com.pos.sdk.printer.PrinterState;
import com.pos.sdk.printer.param.BarcodeParam;
import com.pos.sdk.printer.param.BitmapParam;
import com.pos.sdk.printer.param.ParamGroup;
import com.pos.sdk.printer.param.StyledTextParam;
import com.pos.sdk.printer.param.TextParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are queued until print; print then feeds them onto the paper, or fails with state 32 when
 * the paper is out and keeps the queue.
 */
public class PrinterDevice extends IPrinter.PrinterStub {
    public static final int STATE_PAPER_OUT = 32;

    private final List<String> queue = new ArrayList<>();
    private final List<String> paper = new ArrayList<>();
    private final Bundle options = new Bundle();
    private boolean paperLoaded = true;
    private int grayLevel;

    public synchronized void setPaperLoaded(boolean paperLoaded) {
        this.paperLoaded = paperLoaded;
    }

    /**
     * The lines fed out so far; an image shows as "[bitmap N bytes]".
     */
    public synchronized List<String> getPaper() {
        return new ArrayList<>(paper);
    }

    public synchronized Bundle getOptions() {
        return new Bundle(options);
    }

    public synchronized int getGrayLevel() {
        return grayLevel;
    }

    @Override
    public synchronized PrinterState getStatus() {
        return paperLoaded ? new PrinterState(0, "ready") : new PrinterState(STATE_PAPER_OUT, "out of paper");
    }

    @Override
    public synchronized IPrinter getPrinter(int grayLevel) {
        this.grayLevel = grayLevel;
        return this;
    }

    @Override
    public synchronized IPrinter applyOptions(Bundle params) {
        if (params != null) {
            options.putAll(params);
        }
        return this;
    }

    @Override
    public synchronized IPrinter addText(StyledTextParam text) {
        queue.add(text.getText());
        return this;
    }

    @Override
    public synchronized IPrinter addBarcode(ParamGroup paramGroup) {
        StringBuilder line = new StringBuilder();
        if (paramGroup.getItems() != null) {
            for (StyledTextParam item : paramGroup.getItems()) {
                line.append(item.getText());
            }
        }
        queue.add(line.toString());
        return this;
    }

    @Override
    public synchronized IPrinter addImage(BitmapParam bitmap) {
        byte[] data = bitmap.getData();
        queue.add("[bitmap " + (data == null ? 0 : data.length) + " bytes]");
        return this;
    }

    @Override
    public synchronized IPrinter addQrCode(TextParam qrCode) {
        queue.add("[qr " + qrCode.getText() + "]");
        return this;
    }

    @Override
    public synchronized IPrinter addLine(BarcodeParam line) {
        queue.add("[barcode " + line.getContent() + "]");
        return this;
    }

    @Override
    public synchronized boolean isReady() {
        return paperLoaded;
    }

    @Override
    public void print(Bundle params, PrinterResultListener listener) throws RemoteException {
        boolean printed;
        synchronized (this) {
            printed = paperLoaded;
            if (printed) {
                paper.addAll(queue);
                queue.clear();
            }
        }
        if (listener == null) {
            return;
        }
        if (printed) {
            listener.onPrintFinish();
        } else {
            listener.onPrintError(STATE_PAPER_OUT, "out of paper");
        }
    }

    @Override
    public PrinterState queryStatus(Bundle params) {
        return getStatus();
    }
}
