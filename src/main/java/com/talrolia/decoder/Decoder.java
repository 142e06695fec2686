/*
 * Wraps a native barcode decoder library named DCL behind public Java methods, and each method
 * forwards to one private native function. The library is loaded once in the static initializer. A
 * load failure is only logged, so a later call to any native method would throw
 * UnsatisfiedLinkError. initialize, getEngineType, startScanning and stopScanning pass the native
 * int result back to the caller. The void wrappers, such as connectDevice, enableSymbology and
 * waitForDecode, drop that result, so callers learn nothing about success from them.
 */
package com.talrolia.decoder;

import android.util.Log;

public class Decoder {


    private native int Connect();

    private native int Disconnect();

    private native int GetEngineType();

    private native int EnableSymbology(int symbology);

    private native int DisableSymbology(int symbology);

    private native int SetDecodeSearchLimit(int SearchLimit);

    private native int SetDecodeAttemptLimit(int AttemptLimit);

    private native int WaitForDecode(int timeout);

    private native int StartScanning();

    private native int StopScanning();

    private native int InitDecoder(int imageWidth, int imageHeight);

    private static final String logTag = "Decoder.java";
    /**
     * Returns the native InitDecoder result unchanged so the caller can check it.
     */
    public int initialize(int imageWidth, int imageHeight) {

        return InitDecoder(imageWidth, imageHeight);
    }

    private native int DecodeImage(byte[] imageArray, DecodeResult decodeResult, int imageWidth, int imageHeight);

    /**
     * Any status that DecodeImage returns is dropped; the outcome is visible only through what the
     * native side leaves in decodeResult.
     */
    public void decodeImage(byte[] imageArray, DecodeResult decodeResult, int imageWidth, int imageHeight) {

        DecodeImage(imageArray, decodeResult, imageWidth, imageHeight);
    }

    static {

        try {
            // Both Exception and UnsatisfiedLinkError are caught because a link failure is an
            // Error, not an Exception, and would escape a plain Exception catch.
            System.loadLibrary("DCL");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.d(logTag, "decoder control layer so loaded error");
        }

    }

    public void connectDevice() {
        this.Connect();
    }

    public void disconnectDevice() {
        this.Disconnect();
    }

    public int getEngineType() {
        return GetEngineType();
    }

    public void enableSymbology(int symbology) {
        this.EnableSymbology(symbology);
    }

    public void disableSymbology(int symbology) {
        this.DisableSymbology(symbology);
    }

    /**
     * Calls the same native DisableSymbology as disableSymbology, so the two behave the same.
     */
    public void disableSymbologyAlt(int symbology) {
        this.DisableSymbology(symbology);
    }

    public void setSearchLimit(int SearchLimit) {
        this.SetDecodeSearchLimit(SearchLimit);
    }

    public void setAttemptLimit(int AttemptLimit) {
        this.SetDecodeAttemptLimit(AttemptLimit);
    }

    /**
     * This and the following getters return whatever the native layer holds for the most recent
     * image or barcode, without caching anything in Java.
     */
    public byte[] getLastImage() {
        return GetLastImage();
    }

    public byte[] getBarcodeData() {
        return GetBarcodeByteData();
    }

    /**
     * The wait's native result is dropped, so the caller cannot tell a decode from a timeout here.
     */
    public void waitForDecode(int timeout) {
        this.WaitForDecode(timeout);
    }

    public byte getBarcodeCodeId() {
        return GetBarcodeCodeID();
    }

    public byte getBarcodeAimId() {
        return GetBarcodeAimID();
    }

    public byte getBarcodeAimModifier() {
        return GetBarcodeAimModifier();
    }

    public int getBarcodeLength() {
        return GetBarcodeLength();
    }

    public int getImageWidth() {
        return GetImageWidth();
    }

    public int getImageHeight() {
        return GetImageHeight();
    }

    public int startScanning() {

        return StartScanning();
    }

    public int stopScanning() {
        return StopScanning();
    }

    private native byte[] GetLastImage();

    private native byte[] GetBarcodeByteData();

    private native byte GetBarcodeCodeID();

    private native byte GetBarcodeAimID();

    private native byte GetBarcodeAimModifier();

    private native int GetBarcodeLength();

    private native int GetImageWidth();

    private native int GetImageHeight();

}
