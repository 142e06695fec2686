// Stand-in for the printer of the vendor's device service (package com.dorvafen.ysdk): the shared
// printer (MultiAppPrinter) prints onto its paper roll, kept as the printed lines (text lines as
// text, bitmaps as "[bitmap WxH]"); the status (IPrinter) tells ready or paper out.
package com.dorvafen.ysdk;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.device.printer.IPrinter;
import com.dorvafen.yapi.device.printer.MultiAppPrinter;
import com.dorvafen.yapi.device.printer.OnPrintListener;
import com.dorvafen.yapi.device.printer.PrintItem;

import java.util.ArrayList;
import java.util.List;

public class StandInPrinter {
    static final int OK = 0, PAPER_OUT = -1005;

    private final List<String> paper = new ArrayList<>();
    private boolean paperLoaded = true;

    public final MultiAppPrinter.Stub shared = new MultiAppPrinter.Stub() {
        @Override
        public void print(List<PrintItem> items, OnPrintListener listener, Bundle config) throws RemoteException {
            int result;
            synchronized (StandInPrinter.this) {
                result = paperLoaded ? OK : PAPER_OUT;
                if (result == OK) {
                    for (PrintItem item : items) {
                        paper.add(item.getBitmap() != null
                                ? "[bitmap " + item.getBitmap().getWidth() + "x" + item.getBitmap().getHeight() + "]"
                                : item.getText());
                    }
                }
            }
            if (listener != null) listener.onPrintResult(result);
        }
    };

    public final IPrinter.PrinterStub status = new IPrinter.PrinterStub() {
        @Override
        public int getStatus() {
            synchronized (StandInPrinter.this) {
                return paperLoaded ? OK : PAPER_OUT;
            }
        }
    };

    public synchronized void setPaperLoaded(boolean paperLoaded) {
        this.paperLoaded = paperLoaded;
    }

    public synchronized List<String> getPaper() {
        return new ArrayList<>(paper);
    }
}
