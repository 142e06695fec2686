/*
 * Installs a symmetric key in the pin pad and encrypts and decrypts data with it, through one
 * shared instance built from a UPinpad and a PinpadLimited. saveKey first prepares a first-level
 * key with EncryptionUtils, then loads an EncryptionUtils-encrypted copy of the block, then loads
 * the block itself. encrypt and decrypt run DES on the pin pad with the value 8 that the second
 * load uses, so they depend on a successful saveKey.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.pinpad.DESMode;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    private static final String TAG = "SymmetricKeyOperationHandler";

    //region FIELDS
    private static final Object     instanceLock    = new Object();
    private static SymmetricKeyOperationHandler ourInstance;
    private final UPinpad pinPad;
    private final PinpadLimited pinPadLimited;
    //endregion

    //region GETTER-SETTERS
    public static SymmetricKeyOperationHandler getInstance(UPinpad pinpad, PinpadLimited pinPadLimited) {
        // Both arguments are kept only from the first call; later calls get the existing instance.
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance)
                    ourInstance = new SymmetricKeyOperationHandler(pinpad, pinPadLimited);
            }
        }
        return ourInstance;
    }
    //endregion

    //region CONSTRUCTORS
    private SymmetricKeyOperationHandler(UPinpad pinpad, PinpadLimited pinPadLimited) {
        this.pinPad = pinpad;
        this.pinPadLimited = pinPadLimited;
    }
    //endregion

    //region KEY OPERATIONS
    @Override
    public void saveKey(byte[] keyBlock) throws CryptoDeviceException {

        try {
            //region FIRST LEVEL KEY PREPARATION
            EncryptionUtils.saveFirstLevelKey(pinPad, pinPadLimited);
            //endregion

            byte[] encryptedKeyBlock = EncryptionUtils.encryptKey(keyBlock);

            // This load passes 7 as its third argument, and the next load takes 7 as its second,
            // so the two must run in this order and this one must succeed first.
            boolean isLoadedTemp = pinPad.loadEncKey(0,
                    0,
                    7, encryptedKeyBlock, null);

            if (!isLoadedTemp)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);

            // Loads the raw keyBlock with 8 as its third argument, the same value that encrypt and
            // decrypt pass to calculateDes.
            boolean isLoaded = pinPad.loadEncKey(4,
                    7,
                    8, keyBlock, null);

            if (!isLoaded)
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);

        } catch (RemoteException remoteException) {
            // A remote error from any step, the second load included, is reported as
            // NOT_LOADED_TEMP_KEY, as are the JCE exceptions from the EncryptionUtils steps. A
            // false load result escapes as NOT_LOADED_SYMMETRIC_KEY, because these catches do not
            // cover CryptoDeviceException.
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | 
                InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_TEMP_KEY);
        }

    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[0];
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return null;
    }
    //endregion

    //region DATA OPERATIONS
    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        try {

            // Encrypt and decrypt differ only in the first DESMode byte, 0 here and 1 in decrypt;
            // the second byte is 0 in both.
            DESMode desMode = new DESMode((byte) 0, (byte) 0);

            byte[] encryptedData = EncryptionUtils.calculateDes(
                    pinPad, 8, desMode, data);

            if (null != encryptedData)
                return encryptedData;

            // The catch-all below catches this throw and rethrows a fresh exception with the same
            // error. It does the same for any exception from calculateDes.
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        } catch (Exception exception) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }

    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        try {

            DESMode desMode = new DESMode((byte) 1, (byte) 0);

            byte[] decryptedData = EncryptionUtils.calculateDes(
                    pinPad, 8, desMode, data);

            if (null != decryptedData)
                return decryptedData;

            // As in encrypt, a null result and any exception both end as
            // CANNOT_DECRYPT_SYMMETRIC_KEY_DATA.
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        } catch (Exception exception) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }
    //endregion

}
