package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.DataStore;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

/**
 * Key manager and online PIN entry on the built-in pin pad, which is opened first. No DUKPT.
 */
public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice(UPinpad pinPad, PinpadLimited pinPadLimited, DataStore dataStore, Context context) throws CryptoDeviceException {
        super(KeyManager.getInstance(open(pinPad), pinPadLimited),
                new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad, pinPadLimited)),
                null);
    }

    private static UPinpad open(UPinpad pinPad) throws CryptoDeviceException {
        try {
            if (pinPad != null && pinPad.open()) return pinPad;
        } catch (RemoteException ignored) {
        }
        throw new CryptoDeviceException(CryptoDeviceErrors.CANT_OPEN_PIN_PAD);
    }
}
