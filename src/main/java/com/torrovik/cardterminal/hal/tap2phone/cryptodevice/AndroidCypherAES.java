/*
 * AES version of AndroidCypher, created lazily as a singleton. It hands out new AES engines,
 * buffered ciphers with zero-byte or PKCS7 padding, and a 16-byte zero block. It returns stored
 * keys as decrypted, with no expansion.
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
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;

public class AndroidCypherAES implements AndroidCypher {
    private static final String TAG = AndroidCypherAES.class.getSimpleName();

    private static AndroidCypherAES ourInstance;
    private static final Object instanceLock = new Object();

    public static AndroidCypherAES getInstance() {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null)
                    ourInstance = new AndroidCypherAES();
            }
        }

        return ourInstance;
    }

    @Override
    public BlockCipher cryptEngine() {
        return new AESEngine();
    }

    @Override
    public BufferedBlockCipher cipherBlockBuffered()  {
        // Unlike the 3DES version this one pads, with zero bytes, so a 20-byte input is filled up
        // to 32 bytes.
        return new PaddedBufferedBlockCipher(cryptEngine(), new ZeroBytePadding());
    }

    @Override
    public BufferedBlockCipher cipherBlockBufferedPadded() {
        // PaddedBufferedBlockCipher defaults to PKCS7 padding, which always adds at least one
        // byte, so 16 bytes of input become 32.
        return new PaddedBufferedBlockCipher(cryptEngine());
    }

    @Override
    public byte[] emptyBytes() {
        return new byte[16];
    }

    @Override
    public byte[] getDecryptedKey(Context context, String keyStringHex) {
        // Null or empty hex and an SdkException give null; the key is not expanded, so its length
        // is whatever transformKey returns.
        if (keyStringHex == null || keyStringHex.isEmpty()) return null;

        byte[] decryptedKey = new byte[0];
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decryptedKey = EncryptionUtils.transformKey(context, ByteUtils2.fromHex(keyStringHex), EncryptionUtils.Mode.DECRYPT);
            } else {
                Logger.instance().e(TAG, "Cannot get decrypted key directly. Android version is lower than M");
            }
        } catch (SdkException e) {
            // The failure is logged and turned into a null result instead of being thrown.
            new NativeAriaBridge().configure(0x0D, (byte) -128);
            Logger.instance().d(TAG, "getDecryptedKey fail: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        // Below Android M, an empty array comes back rather than
        // null.
        if (decryptedKey == null) return null;
        return decryptedKey;
    }

}
