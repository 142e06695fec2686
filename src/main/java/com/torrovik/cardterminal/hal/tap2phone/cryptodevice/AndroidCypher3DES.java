/*
 * Triple DES version of AndroidCypher, created lazily as a singleton. It hands out new DESede
 * engines and buffered ciphers and an 8-byte zero block. It also decrypts stored double-length
 * keys and expands them to the 24 bytes the DESede engine takes.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;

import app.util.codec.ByteUtils2;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.exception.SdkException;
import com.sdk.common.services.aria.NativeAriaBridge;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

public class AndroidCypher3DES implements AndroidCypher {
    private static final String TAG = AndroidCypher3DES.class.getSimpleName();

    private static AndroidCypher3DES ourInstance;
    private static final Object instanceLock = new Object();

    public static AndroidCypher3DES getInstance() {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null)
                    ourInstance = new AndroidCypher3DES();
            }
        }
        return ourInstance;
    }

    @Override
    public byte[] emptyBytes() {
        return new byte[8];
    }

    @Override
    public byte[] getDecryptedKey(Context context, String keyStringHex) {
        // Null or empty hex yields null without calling EncryptionUtils.
        if (keyStringHex == null || keyStringHex.isEmpty()) return null;

        byte[] decryptedKey = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decryptedKey = EncryptionUtils.transformKey(context, ByteUtils2.fromHex(keyStringHex), EncryptionUtils.Mode.DECRYPT);
            } else {
                Logger.instance().e(TAG, "Cannot get decrypted key directly. Android version is lower than M");
            }
        } catch (SdkException e) {
            // The SdkException is logged and swallowed, so the caller sees only a null result.
            new NativeAriaBridge().configure(0x0D, (byte) -128);
            Logger.instance().d(TAG, "getDecryptedKey fail: " + e.getMessage());
            e.printStackTrace();
        }
        if (decryptedKey == null) return null;
        // Expand the double-length key to K1 K2 K1
        byte[] result = new byte[24];
        // K1 K2 fill bytes 0 to 15 and K1 again fills bytes 16 to 23. A key of bytes 00 to 0F
        // gives 00 to 0F followed by 00 to 07. A decrypted key shorter than 16 bytes makes
        // arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(decryptedKey, 0, result, 0, 16);
        System.arraycopy(decryptedKey, 0, result, 16, 8);
        return result;
    }

    @Override
    public BlockCipher cryptEngine() {
        return new DESedeEngine();
    }

    @Override
    public BufferedBlockCipher cipherBlockBuffered() {
        // Has no padding, so its input must be a whole number of 8-byte blocks;
        // cipherBlockBufferedPadded uses the PKCS7 default instead.
        return new BufferedBlockCipher(cryptEngine());
    }

    @Override
    public BufferedBlockCipher cipherBlockBufferedPadded() {
        return new PaddedBufferedBlockCipher(cryptEngine());
    }
}
