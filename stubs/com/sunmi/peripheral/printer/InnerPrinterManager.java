// Stand-in for the binder of the P2 built-in printer client library (not in the tree, not served by a
// registry). bindService connects, as the real service does, on the main thread after the call returns;
// the service behind it is an in-process printer that keeps the text of each committed job as its paper
// output (printed()) and a paper sensor (setPaper).
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InnerPrinterManager {
    public static final int STATE_READY = 1;
    public static final int STATE_NO_PAPER = 4;

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private final Printer printer = new Printer();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) throw new InnerPrinterException("no context or callback");
        new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(printer));
        return true;
    }

    /** The paper output: the text of each committed print job, in order. */
    public List<String> printed() {
        synchronized (printer) {
            return new ArrayList<>(printer.jobs);
        }
    }

    public void setPaper(boolean present) {
        synchronized (printer) {
            printer.paper = present;
        }
    }

    private static final class Printer implements SunmiPrinterService {
        private final List<String> jobs = new ArrayList<>();
        private StringBuilder buffer;
        private boolean paper = true;

        @Override
        public synchronized void enterPrinterBuffer(boolean clean) {
            if (clean || buffer == null) buffer = new StringBuilder();
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontSize, InnerResultCallback callback) {
            synchronized (this) {
                if (buffer != null) {
                    buffer.append(text);
                    return;
                }
            }
            // Outside a buffer the text prints at once.
            finish(text, callback);
        }

        @Override
        public void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) {
            String text;
            synchronized (this) {
                text = buffer == null ? "" : buffer.toString();
                buffer = null;
            }
            if (commit) finish(text, callback);
        }

        private void finish(String text, InnerResultCallback callback) {
            boolean ok;
            synchronized (this) {
                ok = paper;
                if (ok) jobs.add(text);
            }
            if (callback == null) return;
            if (ok) {
                callback.onPrintResult(0, "Transaction print successful!");
            } else {
                callback.onRaiseException(STATE_NO_PAPER, "out of paper");
            }
        }

        @Override
        public synchronized int O2() {
            return paper ? STATE_READY : STATE_NO_PAPER;
        }
    }
}
