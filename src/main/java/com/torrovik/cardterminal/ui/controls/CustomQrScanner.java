/*
 * A camera barcode scanner view driven by layout XML: parse starts continuous decoding and resumes
 * the camera. On a result with text, the scanner pauses and reports the text as a FormResult
 * tagged with this element's id to the callback set through setAction, then turns the torch off.
 * The torch is switched through the FlashListener methods and is also turned off when the view is
 * detached.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;
import com.sdk.common.ui.controls.ActionSettable;
import com.sdk.common.ui.controls.FlashListener;
import com.sdk.common.ui.controls.FormResultCallback;
import com.sdk.common.ui.controls.XmlControl;

import java.util.List;

public class CustomQrScanner extends DecoratedBarcodeView implements XmlControl, ActionSettable, FlashListener {

    protected FormResultCallback action;
    private String elementId;

    public CustomQrScanner(Context context) {
        super(context);
    }

    public CustomQrScanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomQrScanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A field initializer, so the callback exists before parse hands it to decodeContinuous.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result != null) {
                if (result.getText() != null) {
                    // Pausing first stops the camera and decoding, so one scan yields one result
                    // until resume is called again.
                    CustomQrScanner.this.pause();
                    String scannedText = result.getText();
                    // With no callback set, the scan is dropped but the scanner still stays
                    // paused.
                    if (action != null)
                        action.onResult(new FormResult(elementId, scannedText, "0"));
                    onFlashOff();
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onFlashOff();
    }

    @Override
    public void parse(XmlResourceParser parser, Option options) {
        decodeContinuous(barcodeCallback);
        resume();
    }

    @Override
    public void setId(String elementId) {
        this.elementId = elementId;
    }

    @Override
    public void setAction(FormResultCallback action) {
        this.action = action;
    }

    @Override
    public void onFlashOn() {
        setTorchOn();
    }

    @Override
    public void onFlashOff() {
        setTorchOff();
    }
}
