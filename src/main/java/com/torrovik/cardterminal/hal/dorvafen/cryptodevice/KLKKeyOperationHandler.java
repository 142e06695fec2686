/*
 * Stores the key in slot KLK_KEY of the pin pad and reads its check value back, through one lazily
 * created singleton per process. saveKey sends the key to the service, getKeyKcv fetches the
 * stored key's KCV and decodes it to bytes, and getKeyKcvStr turns those bytes back into text
 * through the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.dorvafen.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.SaveKLKException;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.pinpad.PinKeyType;
import com.dorvafen.yapi.device.pinpad.PinPad;

import app.util.codec.ByteUtils2;

public class KLKKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {
    private static final String TAG = KLKKeyOperationHandler.class.getSimpleName();

    //1st part of Singleton class
    private static KLKKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    //2nd part of Singleton class
    public static KLKKeyOperationHandler getInstance(PinPad pinPad){
        // Only the first call creates the instance and keeps its pinPad; later arguments are
        // ignored, and the repeated check under the lock stops racing first calls from building
        // two.
        if(ourInstance == null){
            synchronized (instanceLock){
                if(ourInstance == null){
                    ourInstance = new KLKKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private final PinPad pinPad;

    private KLKKeyOperationHandler(PinPad pinPad) {
        this.pinPad = pinPad;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        // The key goes to slot KLK_KEY with a null third argument; a remote failure is logged and
        // thrown as SaveKLKException.
        try {
            pinPad.verifySignature(KeyManager.KLK_KEY, key, null);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new SaveKLKException();
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            // Looks the key up as type DES_KEK_KEY in slot KLK_KEY and decodes its hex KCV string
            // to bytes; a remote failure becomes NOT_LOADED_KCV_KLK_KEY.
            return ByteUtils2.fromHex(pinPad.getKey(PinKeyType.DES_KEK_KEY, KeyManager.KLK_KEY).getKcv());
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
