/*
 * Builds the pin pad's crypto device from the shared KeyManager, an online PIN entry handler made
 * with that same KeyManager and the issuer public key, and the shared DUKPTOperator.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinPad;

public class CryptoDevice extends AbstractCryptoDevice {
    private static final String TAG = CryptoDevice.class.getSimpleName();

    public CryptoDevice(PinPad pinPad, String issuerPublicKey) {
        super(
                KeyManager.getInstance(pinPad),
                OnlinePinEntryHandler.getInstance(pinPad, KeyManager.getInstance(pinPad), issuerPublicKey),
                DUKPTOperator.getInstance(pinPad)
        );

        // The key status of index 0 is queried once and the result is dropped; a remote failure is
        // only logged, so construction still completes.
        try {
            pinPad.getKeyStatus(0);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }
}
