/*
 * Stores a symmetric key and encrypts and decrypts data through one SecurityOptV2 handle held by a
 * single process-wide instance. saveKey packs the key bytes into the Bundle from createBundle and
 * treats a non-zero result or a RemoteException as a load failure. encrypt passes the data through
 * PemKeyCodec.encodeKey before the device call b. decrypt passes the output of the device call c
 * through PemKeyCodec.decodeKey. Both device calls take 4 as their first argument, the same value
 * createBundle stores as keyIndex.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyCipher;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;

public class SymmetricKeyOperationHandler extends AbstractOperationHandler implements KeyCipher, KeyStorageAccessor {

    /**
     * Created lazily by getInstance: the check outside the lock skips synchronization once it is
     * set, and the check inside stops two threads from both building it.
     */
    private static SymmetricKeyOperationHandler ourInstance;
    private static final Object instanceLock = new Object();

    private static final String TAG = SymmetricKeyOperationHandler.class.getSimpleName();

    private final SecurityOptV2 securityOptV2;

    /**
     * Only the SecurityOptV2 passed on the first call is kept; later arguments are ignored, so
     * every caller shares the handle given first.
     */
    public static SymmetricKeyOperationHandler getInstance(SecurityOptV2 securityOptV2) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SymmetricKeyOperationHandler(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    private SymmetricKeyOperationHandler(SecurityOptV2 securityOptV2) {
        this.securityOptV2 = securityOptV2;
    }

    /**
     * Builds the parameters passed to s in saveKey; every value except keyValue is fixed.
     * checkValue and keyVariant are null here, whereas the temp-key handler uses empty arrays and
     * keyIndex 5 instead of 4.
     */
    private Bundle createBundle(byte[] pBdoomReader) {
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", 6);
        bundle.putByteArray("keyValue", pBdoomReader);
        bundle.putByteArray("checkValue", null);
        bundle.putInt("encryptIndex", 0);
        bundle.putInt("keyAlgType", 1);
        bundle.putInt("keyIndex", 4);
        bundle.putInt("variantUsage", 57345);
        bundle.putByteArray("keyVariant", null);
        return bundle;
    }

    @Override
    public void saveKey(byte[] keyData) throws CryptoDeviceException {
        try {
            // Any non-zero status counts as failure, and a RemoteException gets the same error, so
            // callers cannot tell the two apart.
            int res = securityOptV2.s(createBundle(keyData));
            if (res != 0) {
                throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SYMMETRIC_KEY);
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

    @Override
    public byte[] encrypt(byte[] data) throws CryptoDeviceException {
        // Stays -1 unless the device call runs; any exception, including one from encoding, is
        // logged and rethrown as CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA.
        int i = -1;
        try {
            data = app.util.codec.PemKeyCodec.encodeKey(data);
            // The output buffer is sized to the encoded input, not the original data, and is
            // returned as is when b reports 0.
            byte[] out = new byte[data.length];
            i = this.securityOptV2.b(4, data, 0, null, out);
            if (0 == i) {
                return out;
            }
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA);
        }
        // A non-zero device status gives null rather than an exception, so callers must check for
        // null.
        return null;
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoDeviceException {
        try {
            // Output is sized to the input; a non-zero status returns null, and only a zero status
            // passes the output on to decodeKey.
            byte[] out = new byte[data.length];
            if (this.securityOptV2.c(4, data, 0, null, out) != 0) {
                return null;
            }
            return app.util.codec.PemKeyCodec.decodeKey(out);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_DECRYPT_SYMMETRIC_KEY_DATA);
        }
    }
}
