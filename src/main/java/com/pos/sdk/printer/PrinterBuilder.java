/*
 * Wraps an IPrinter service in a chainable builder: each add or append method either forwards a
 * caller-built parcelable parameter or fills a fresh one, hands it to one service call, and
 * returns this so calls chain in the order items are sent. Every service call sits in its own
 * try/catch that prints the stack trace and carries on, so a failed remote call shows up only in
 * the log, as a null state, or as false from isReady. The append shortcuts set only the fields
 * they name and leave the rest at the defaults of StyledTextParam, BitmapParam, TextParam or
 * BarcodeParam. Output is started by print, which passes a bundle and a result listener to the
 * service.
 */
package com.pos.sdk.printer;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pos.sdk.printer.param.Alignment;
import com.pos.sdk.printer.param.BarcodeParam;
import com.pos.sdk.printer.param.BitmapParam;
import com.pos.sdk.printer.param.ParamGroup;
import com.pos.sdk.printer.param.StyledTextParam;
import com.pos.sdk.printer.param.TextParam;

import java.util.Objects;

public class PrinterBuilder {
    /**
     * The one remote endpoint every method uses; the constructor rejects null, so no later method
     * checks it.
     */
    private final IPrinter service;

    /**
     * Forwards a caller-built styled text item unchanged, for when fields beyond text, size and
     * alignment are needed.
     */
    public PrinterBuilder addStyledTextParam(@NonNull StyledTextParam param) {
        try {
            service.addText(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Objects.requireNonNull throws NullPointerException here, at construction, instead of at the
     * first service call.
     */
    public PrinterBuilder(IPrinter service) {
        this.service = Objects.requireNonNull(service);
    }

    /**
     * Returns null instead of throwing when the remote call fails, so callers must null-check the
     * result.
     */
    public PrinterState getState() {
        try {
            return service.getStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PrinterBuilder setGrayLevel(@IntRange(from = 0x10,to = 0x40) int grayLevel) {
        if (grayLevel < 0x10 || grayLevel > 0x40)
            throw new IllegalArgumentException("gray level range 0x10~0x40");

        try {
            service.getPrinter(grayLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder setExtras(@NonNull Bundle extras) {
        try {
            // The bundle is passed straight through; the builder never reads its keys.
            service.applyOptions(extras);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendText(@NonNull String text) {
        try {
            StyledTextParam param = new StyledTextParam();
            // StyledTextParam.setText turns null or empty text into a single space, so the service
            // always gets non-empty text from this path.
            param.setText(text);
            service.addText(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendTextWithSize(@NonNull String text, int fontSize) {
        try {
            StyledTextParam param = new StyledTextParam();
            param.setText(text);
            // fontSize is not range-checked here; appendText, which skips this call, leaves the
            // default of 24.
            param.setFontSize(fontSize);
            service.addText(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendTextWithSizeAligned(@NonNull String text, int fontSize, Alignment alignment) {
        try {
            StyledTextParam param = new StyledTextParam();
            param.setText(text);
            param.setFontSize(fontSize);
            // A null alignment is accepted and crosses the parcel as -1.
            param.setAlignment(alignment);
            service.addText(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder addParamGroup(@NonNull ParamGroup param) {
        try {
            // The whole group, offsets and items together, goes to the service through addBarcode.
            service.addBarcode(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder addBitmapParam(@NonNull BitmapParam param) {
        try {
            service.addImage(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendBitmapData(@NonNull byte[] data) {
        try {
            BitmapParam param = new BitmapParam();
            // Only the bytes are set: width and height stay 0 and alignment stays LEFT.
            param.setData(data);
            service.addImage(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendBitmapDataAligned(@NonNull byte[] data, Alignment alignment) {
        try {
            BitmapParam param = new BitmapParam();
            param.setData(data);
            param.setAlignment(alignment);
            service.addImage(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder addPlainTextParam(@NonNull TextParam param) {
        try {
            // TextParam items reach the service through addQrCode.
            service.addQrCode(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendPlainText(@NonNull String text) {
        try {
            TextParam param = new TextParam();
            // Unlike StyledTextParam, TextParam.setText keeps null or empty text as given.
            param.setText(text);
            service.addQrCode(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendPlainTextAligned(@NonNull String text, Alignment alignment) {
        try {
            TextParam param = new TextParam();
            param.setText(text);
            param.setAlignment(alignment);
            service.addQrCode(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder addBarcodeParam(@NonNull BarcodeParam param) {
        try {
            // BarcodeParam items reach the service through addLine.
            service.addLine(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendBarcode(@NonNull String content) {
        try {
            BarcodeParam param = new BarcodeParam();
            // Height stays 0 and scale 2; use appendBarcodeWithHeight or a caller-built param to
            // change them.
            param.setContent(content);
            service.addLine(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendBarcodeAligned(@NonNull String content, Alignment alignment) {
        try {
            BarcodeParam param = new BarcodeParam();
            param.setContent(content);
            param.setAlignment(alignment);
            service.addLine(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterBuilder appendBarcodeWithHeight(@NonNull String content, int height, Alignment alignment) {
        try {
            BarcodeParam param = new BarcodeParam();
            param.setContent(content);
            param.setHeight(height);
            param.setAlignment(alignment);
            service.addLine(param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * false is also the failure result, so a caller cannot tell a printer that is not ready from a
     * failed remote call.
     */
    public boolean isReady() {
        try {
            return service.isReady();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns nothing; results come only through the callback, and any exception from the call is
     * logged and swallowed, so this method gives the caller no sign of it.
     */
    public void print(Bundle bundle, PrinterResultListener callback) {
        try {
            service.print(bundle, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getState except that a bundle is passed to queryStatus; null on remote failure.
     */
    public PrinterState queryState(Bundle bundle) {
        try {
            return service.queryStatus(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
