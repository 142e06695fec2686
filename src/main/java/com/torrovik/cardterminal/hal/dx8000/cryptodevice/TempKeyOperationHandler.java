/*
 * Loads a temporary key into the pinpad and reads back its check value. A singleton, created on
 * first use, holds the UPinpad and PinpadLimited it was built with. saveKey stores a first-level
 * key through EncryptionUtils, encrypts the given key and loads it with index 9. getKeyKcv asks
 * the pinpad for the KCV at that same index 9, and getKeyKcvStr turns that KCV into text with the
 * inherited bytesToString. Remote, cipher and load failures all surface as CryptoDeviceException
 * with NOT_LOADED_TEMP_KEY.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TempKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

    private static final Object instanceLock = new Object();
    private static TempKeyOperationHandler ourInstance;
    private final UPinpad pinPad;
    private final PinpadLimited pinPadLimited;

    /**
     * The arguments matter only on the first call; later calls return the existing instance and
     * ignore the pinpads they are given.
     */
    public static TempKeyOperationHandler getInstance(UPinpad pinPad, PinpadLimited pinPadLimited) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new TempKeyOperationHandler(pinPad, pinPadLimited);
                }
            }
        }
        return ourInstance;
    }

    private TempKeyOperationHandler(UPinpad pinPad, PinpadLimited pinPadLimited) {
        this.pinPad = pinPad;
        this.pinPadLimited = pinPadLimited;
    }

    @Override
    public void saveKey(byte[] key) throws CryptoDeviceException {
        try {
            // The first-level key is saved before the temporary key is encrypted and loaded, and
            // this is repeated on every saveKey call.
            EncryptionUtils.saveFirstLevelKey(pinPad, pinPadLimited);
            byte[] encryptedKey = EncryptionUtils.encryptKey(key);
            // A false result means the pinpad refused the key; it is reported with the same error
            // as a remote or cipher exception.
            boolean result =  pinPad.loadEncKey(0,
                    0, 9, encryptedKey, null);
            if (!result)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Only the first three bytes of the pinpad's KCV are kept, so calcKCV must return at least
        // three bytes.
        byte[] kcv = new byte[3];
        try {
            byte[] temp;
            if((temp = pinPad.calcKCV(9)) != null )
                System.arraycopy(temp, 0, kcv, 0, 3);
            else throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }
        return kcv;
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }
}
