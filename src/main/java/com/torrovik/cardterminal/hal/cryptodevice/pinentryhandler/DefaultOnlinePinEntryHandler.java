/*
 * Implements BaseOnlinePinEntryHandler with no PIN entry behind it. Every method logs an error
 * under one TAG, then either returns a fixed value or returns nothing. No pin pad view is
 * configured, no buttons are kept, and no PIN block is produced. Callers that read the return
 * codes see success from both startOnlinePinEntry and onlinePinEntered.
 */
package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

public class DefaultOnlinePinEntryHandler implements BaseOnlinePinEntryHandler {

    private static final String TAG = "DefaultOnlinePinEntryHandler";

    @Override
    public BasePinPadViewConfigurator getPinPadViewConfigurator() {
        Logger.instance().e(TAG, "getPinPadViewConfigurator is not implemented");
        // Returns null, whereas AbstractPinEntryHandler substitutes a
        // DefaultPinPadViewConfigurator when it receives null.
        return null;
    }

    @Override
    public void setPinPadCallback(PinPadCallback callback) {
        Logger.instance().e(TAG, "setPinPadCallback is not implemented");
    }

    @Override
    public int startOnlinePinEntry(String amount, final byte[] encryptedPin) throws CryptoDeviceException {
        Logger.instance().e(TAG, "startOnlinePinEntry is not implemented");
        // Returns START_ONLINE_PIN_ENTRY_SUCCESS, which is 0, whatever amount and encryptedPin
        // hold.
        return START_ONLINE_PIN_ENTRY_SUCCESS;
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException {
        Logger.instance().e(TAG, "stopOnlinePinEntry is not implemented");
    }

    @Override
    public void interruptOnlinePinEntry() {
        Logger.instance().e(TAG, "cancelOnlinePinEntry is not implemented");
    }

    @Override
    public int onlinePinEntered(byte[] pinBlock) {
        Logger.instance().e(TAG, "onlinePinEntered is not implemented");
        // Reports ONLINE_PIN_RESULT_SUCCESS but never writes to pinBlock, so the buffer keeps
        // whatever the caller placed in it.
        return ONLINE_PIN_RESULT_SUCCESS;
    }

    @Override
    public int getPinScreenId() {
        Logger.instance().e(TAG, "getPinScreenId is not implemented");
        return 0;
    }

    @Override
    public void addPinPadButton(String tag, View v) {
        // The view is not stored, so clearButtons below has nothing to clear.
        Logger.instance().e(TAG, "addPinpadButton is not implemented");
    }

    @Override
    public void clearButtons() {
        Logger.instance().e(TAG, "clearButtons is not implemented");
    }
}
