// Stand-in for the terminal vendor's thermal printer (not served by any registry): queued images
// are printed one under the other on the paper roll; each printed receipt is kept as a bitmap.
// Without paper the printer reports state 1 and error 1 and prints nothing.
package com.android.topwise.topusdkservice.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;

import java.util.ArrayList;
import java.util.List;

public class Printer extends AidlPrinter.Stub {
    public static final int STATE_OK = 0;
    public static final int STATE_NO_PAPER = 1;

    private final List<Bitmap> queue = new ArrayList<>();
    private final List<int[]> offsets = new ArrayList<>();
    private final List<Bitmap> receipts = new ArrayList<>();
    private boolean paper = true;

    public synchronized void setPaper(boolean paper) {
        this.paper = paper;
    }

    public synchronized List<Bitmap> getReceipts() {
        return new ArrayList<>(receipts);
    }

    @Override
    public synchronized void addRuiImage(Bitmap bitmap, int offset) {
        if (bitmap == null) return;
        queue.add(bitmap);
        offsets.add(new int[]{offset});
    }

    @Override
    public void printRuiQueue(AidlPrinterListener listener) throws RemoteException {
        Bitmap receipt;
        synchronized (this) {
            if (!paper) {
                queue.clear();
                offsets.clear();
                receipt = null;
            } else {
                int height = 0;
                for (Bitmap b : queue) height += b.getHeight();
                receipt = Bitmap.createBitmap(PrintTemplate.PAPER_WIDTH, Math.max(height, 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(receipt);
                canvas.drawColor(Color.WHITE);
                int top = 0;
                for (int i = 0; i < queue.size(); i++) {
                    canvas.drawBitmap(queue.get(i), offsets.get(i)[0], top, null);
                    top += queue.get(i).getHeight();
                }
                queue.clear();
                offsets.clear();
                receipts.add(receipt);
            }
        }
        if (receipt == null) listener.onError(STATE_NO_PAPER);
        else listener.onPrintFinish();
    }

    @Override
    public synchronized int getPrinterState() {
        return paper ? STATE_OK : STATE_NO_PAPER;
    }
}
