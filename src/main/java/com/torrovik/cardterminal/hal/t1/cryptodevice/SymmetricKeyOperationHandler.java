/*
 * Encrypts and decrypts arbitrary data with a key held in the remote pin pad service, and loads
 * that key. encrypt pads the input and sends it to cryptByTdk in blocks of up to 512 bytes.
 * decrypt sends the blocks the same way and strips padding from the joined result. One shared
 * instance is created lazily from the first pinPad given.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

import app.util.codec.ByteUtils2;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    private static final String TAG = "SymmetricKeyOperationHandler";

    private static volatile SymmetricKeyOperationHandler instance;
    private static final Object instanceLock = new Object();
    private final AidlPinpad pinPad;

    /**
     * Only the first call's pinPad is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static SymmetricKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SymmetricKeyOperationHandler(pinPad);
                }
            }
        }
        return instance;
    }

    private SymmetricKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * true selects encryption: pad first, use operation 3 and report
     * CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA. false selects decryption: use operation 4, unpad
     * afterwards and report CANNOT_DECRYPT_SYMMETRIC_KEY_DATA. Before unpadding, the output is as
     * long as the input.
     */
    private byte[] cryptDataBySymmetricKey(byte[] srcData, boolean resultIsValid) throws CryptoDeviceException {
        int operateId;
        CryptoDeviceErrors errorCode;
        if (resultIsValid) {
            errorCode = CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA;
            srcData = EncryptionUtils.getPadding(srcData);
            operateId = 3;
        } else {
            errorCode = CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA;
            operateId = 4;
        }
        try {
            byte[] srcEncData = new byte[srcData.length];
            int blockNum = 0;
            // the pin pad processes the data in chunks of at most 512 bytes
            while (blockNum < srcData.length) {
                // Example: 1100 bytes are sent as 512, 512 and 76, with blockNum at 0, 512 and
                // 1024.
                int contentLen = (srcData.length - blockNum < 512) ? (srcData.length - blockNum) : 512;
                byte[] afterCrypt = new byte[contentLen];
                byte[] beforeCrypt = new byte[contentLen];
                System.arraycopy(srcData, blockNum, beforeCrypt, 0, contentLen);
                // Any non-zero status aborts the whole call, and blocks already processed are
                // discarded.
                if (pinPad.cryptByTdk(3, (byte) operateId, beforeCrypt, null, afterCrypt) != 0) {
                    throw new CryptoDeviceException(errorCode);
                }
                System.arraycopy(afterCrypt, 0, srcEncData, blockNum, contentLen);
                blockNum += contentLen;
            }
            if (resultIsValid) {
                return srcEncData;
            }

            // Only decryption strips padding; encryption returns the padded ciphertext in full.
            return removePadding(srcEncData);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(errorCode);
        }
    }

    /**
     * Renders the last byte as two hex digits and parses them as a decimal number, then drops that
     * many trailing bytes. A last byte of 0x08 gives "08", so 8 bytes are removed.
     */
    private byte[] removePadding(byte[] srcData) {
        byte paddingValue = srcData[srcData.length - 1];
        byte paddingLength = Byte.parseByte(ByteUtils2.toHex(new byte[]{paddingValue}));
        byte[] result = new byte[srcData.length - paddingLength];
        System.arraycopy(srcData, 0, result, 0, srcData.length - paddingLength);
        return result;
    }

    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        try {
            // Loads the same bytes as both a main key and a work key; an error is thrown only when
            // both loads report false.
            boolean mainKey = pinPad.loadMainkey(3, keyData, null);
            boolean workKeyResult = pinPad.loadWorkKey(6, 3, 3, keyData, null);
            if (!mainKey && !workKeyResult) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        // Returns an empty array, not null.
        Logger.instance().e(TAG, "getKeyKcv is not implemented");
        return new byte[]{};
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        // Returns null, so callers must handle a missing string.
        Logger.instance().e(TAG, "getKeyKcvStr is not implemented");
        return null;
    }

    @Override
    public byte[] encrypt(byte[] srcData) throws CryptoDeviceException {
        return cryptDataBySymmetricKey(srcData, true);
    }

    @Override
    public byte[] decrypt(byte[] srcData) throws CryptoDeviceException {
        return cryptDataBySymmetricKey(srcData, false);
    }
}
