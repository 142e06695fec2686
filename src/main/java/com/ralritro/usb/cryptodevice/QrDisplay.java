/*
 * Shows a QR code on the pinpad screen by deleting a bitmap file, encoding the text into it and
 * displaying it, with showQrData deciding whether to draw, skip or cancel. State carries across
 * calls: qrShowing and lastQrData let a repeat of the same data be skipped, lastRequested detects
 * a change from not asking to asking for a QR, and the volatile pending flag lets a null call from
 * another thread end the retry loop.
 */
package com.ralritro.usb.cryptodevice;

import android.util.Base64;
import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.FileExApi;
import com.ex.trans.api.LcdExApi;

public class QrDisplay {
    private final static String logTag = "com.p30.cryptodevice.j";
    private final P30CryptoDevice pinPad;
    private boolean drawing = false;
    private boolean qrShowing = false;
    private volatile boolean pending = false;
    private String lastQrData = null;
    private boolean lastRequested = false;

    public QrDisplay(P30CryptoDevice pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Each step must return 0; any other status returns false, and the caller's loop starts again
     * from the delete step.
     */
    private boolean drawQr(String qrData) {
        String qrFile = "qr.bmp";
        int delFile = FileExApi.DelFileEx_Api(qrFile);
        Log.e(logTag, "delFile:" + delFile);
        if (delFile != 0) {
            return false;
        }
        int QREncode = LcdExApi.QREncodeStringEx_Api(qrData, 0, 0, qrFile, 0);
        Log.e(logTag, "QREncode:" + QREncode);
        if (QREncode != 0) {
            return false;
        }
        int show = LcdExApi.ShowBmpFileEx_Api(qrFile, 90, 75);
        Log.e(logTag, "show:" + show);
        if (show != 0) {
            return false;
        }
        return true;
    }

    private void startDrawing() {
        Logger.instance().v(logTag, "startQrDrawing");
        drawing = true;
    }

    private void endDrawing() {
        Logger.instance().v(logTag, "endQrDrawing");
        drawing = false;
    }

    /**
     * True only on a change from false to true: requests true, true, false, true give true, false,
     * false, true.
     */
    private boolean updateQrRequested(boolean showQrCode) {
        if (showQrCode && !lastRequested) {
            lastRequested = true;
            return true;
        } else {
            lastRequested = showQrCode;
            return false;
        }
    }

    public void setQrNotShowing() {
        qrShowing = false;
    }

    void showQrData(String qrData, Boolean showQrCode) {
        if (qrData == null) {
            // If it's cancel, then pending is set to false, so the
            // qr will be not be painted
            pending = false;
            if (qrShowing) {
                Logger.instance().v(logTag, "isQrShowing = false");
                setQrNotShowing();
            }
            return;
        }
        // On a fresh request the screen is cleared and qrShowing reset, so the same data is drawn
        // again instead of skipped.
        if (updateQrRequested(showQrCode)) {
            LcdExApi.ScrClsEx_Api();
            setQrNotShowing();
        }

        if (qrShowing && qrData.equals(lastQrData)) {
            Logger.instance().v(logTag, "Refreshed");
            lastQrData = qrData;
            return;
        }

        // qrData arrives Base64-encoded; the decoded text goes into the QR, while lastQrData keeps
        // the encoded form for the comparison above.
        final String data = new String(Base64.decode(qrData, Base64.NO_WRAP));
        Logger.instance().d(logTag, "qrData: " + data);
        pending = true;
        // With the card reader busy nothing is drawn, and pending and lastQrData stay as they are.
        if (pinPad.isCardReaderIdle()) {
            // Retry until drawn or cancelled
            boolean drawn = false;
            // Retries with no pause until a draw succeeds or a cancel clears pending.
            while (pending) {
                startDrawing();
                if (drawQr(data)) {
                    drawn = true;
                    break;
                }
            }
            endDrawing();
            qrShowing = drawn;

            // If it's cancel, then pending is set to false, so the qr will be not painted
            pending = false;
            lastQrData = qrData;
        }
    }

    public boolean isQrShowing() {
        return qrShowing;
    }

    boolean isDrawing() {
        return this.drawing;
    }
}
