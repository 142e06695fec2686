/*
 * Drives one pinpad key for three jobs: loading it and reading its check value, encrypting and
 * decrypting data with it, and computing an 8-byte MAC. Encryption pads the input with
 * EncryptionUtils.getPadding. Both directions split the data into chunks of up to 512 bytes, make
 * one service call per chunk and copy each result back at the same offset. Every failure, whether
 * a RemoteException or a nonzero status code, becomes a CryptoDeviceException. The Str variants
 * format the byte results with the inherited bytesToString.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

public class MMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator, KeyCipher {
    private static final String TAG = "MMACKeyOperationHandler";

    private static MMACKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();
    /**
     * Double-checked lazy creation. The pinpad from the first call is kept, and later arguments
     * are ignored.
     */
    public static MMACKeyOperationHandler getInstance(AidlPinpad pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new MMACKeyOperationHandler(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private final AidlPinpad pinPad;

    private MMACKeyOperationHandler(AidlPinpad pinPad) {
        this.pinPad = pinPad;
    }

    /**
     * Save MMAC key
     */
    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        // A null key returns without loading anything or throwing.
        if (keyData == null) return;

        try {
            pinPad.loadEncryptMainkey(0, 2, keyData, null);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    @Override
    public byte[] getKeyKcv() throws CryptoDeviceException {
        try {
            byte[] checkVal = pinPad.getKeyCheckValue(0, 2);
            // Always returns three bytes: the first three bytes of the device's check value, or
            // three zero bytes if the device returned null.
            byte[] kcvKey = new byte[3];
            if (checkVal != null) {
                System.arraycopy(checkVal, 0, kcvKey, 0, 3);
            }
            return kcvKey;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_MMAC);
        }
    }

    @Override
    public String getKeyKcvStr() throws CryptoDeviceException {
        return bytesToString(getKeyKcv());
    }

    @Override
    public byte[] encrypt(byte[] dataByte) throws CryptoDeviceException {
        try {
            // Padding always adds 1 to 8 bytes, so the ciphertext is longer than the input; for
            // example, 1000 bytes pad to 1008.
            byte[] paddingDataByte = EncryptionUtils.getPadding(dataByte);
            byte[] encryByte = new byte[paddingDataByte.length];
            int step = 0;

            // Encrypt in blocks of at most 512 bytes
            while (step < paddingDataByte.length) {
                int bSize = 512;
                // The last chunk takes the remainder. For 1008 padded bytes the loop sends 512 and
                // then 496. Since 512 is a multiple of 8, every chunk stays block-aligned.
                if (paddingDataByte.length - step < 512) {
                    bSize = paddingDataByte.length - step;
                }

                byte[] readbuf = new byte[bSize];
                System.arraycopy(paddingDataByte, step, readbuf, 0, readbuf.length);
                byte[] writeByte = new byte[readbuf.length];
                int ret = pinPad.encryptByTdk(2, (byte) 3, null, readbuf, writeByte);

                // A nonzero status aborts the whole call, and any chunks already encrypted are
                // dropped along with the local buffer.
                if (ret != 0) {
                    throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
                }

                System.arraycopy(writeByte, 0, encryByte, step, readbuf.length);
                step += readbuf.length;
            }

            return encryByte;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
        }
    }

    @Override
    public byte[] decrypt(byte[] paddingCardDataByte) throws CryptoDeviceException {
        try {
            // No padding is added or removed here. The output is the same length as the input, so
            // any trailing pad bytes from encrypt remain for the caller to strip.
            byte[] cardDataByte = new byte[paddingCardDataByte.length];
            int step = 0;

            // Decrypt in blocks of at most 512 bytes
            while(step < paddingCardDataByte.length) {
                int bSize = 512;
                if (paddingCardDataByte.length - step < 512) {
                    bSize = paddingCardDataByte.length - step;
                }

                byte[] readbuf = new byte[bSize];
                System.arraycopy(paddingCardDataByte, step, readbuf, 0, readbuf.length);
                byte[] writeByte = new byte[readbuf.length];
                int ret = pinPad.cryptByTdk(2, (byte) 4, readbuf, null, writeByte);

                // As in encrypt, one failed chunk fails the whole call with CANNOT_DECRYPT_DATA.
                if (ret != 0) {
                    throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
                }

                System.arraycopy(writeByte, 0, cardDataByte, step, readbuf.length);
                step += readbuf.length;
            }

            return cardDataByte;
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_DATA);
        }
    }

    @Override
    public byte[] calcMAC(byte[] input) throws CryptoDeviceException {
        // The service reads its arguments from a Bundle under these keys, and random is set
        // explicitly to null.
        Bundle param = new Bundle();
        param.putInt("wkeyid", 2);
        param.putByteArray("data", input);
        param.putByteArray("random", null);
        param.putInt("type", 0);

        // The service writes the MAC into this 8-byte buffer, which is returned unchanged once the
        // status is zero.
        byte[] out = new byte[8];
        int ret;

        try {
            ret = pinPad.getMac(param, out);
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }

        // A nonzero device status is thrown, so calcMACStr also propagates the exception.
        if (ret != 0) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
        }

        return out;
    }

    @Override
    public String calcMACStr(byte[] input) throws CryptoDeviceException {
        return bytesToString(calcMAC(input));
    }
}
