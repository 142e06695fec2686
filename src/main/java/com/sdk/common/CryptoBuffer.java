/*
 * Mutable byte buffer with fluent methods that each replace the internal array and return the same
 * object. A typical chain goes from a string through padding, device-key encryption and Base64 to
 * getData.
 */
package com.sdk.common;

import android.util.Base64;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class CryptoBuffer {
    private static final String TAG = "com.sdk.common.e";

    private byte[] data;

    /**
     * masterKey must be non-null; getBytes uses the platform default charset, which is UTF-8 on
     * Android.
     */
    public CryptoBuffer(String masterKey) {
        data = masterKey.getBytes();
    }

    public boolean isEmpty() {
        return data == null || data.length == 0;
    }

    public CryptoBuffer padDefault() {
        return padToMultiple(8, (byte) 0);
    }

    public CryptoBuffer padWith(byte padFill) {
        return padToMultiple(8, padFill);
    }

    /**
     * Pads only when needed: 13 bytes with multiple 8 gives 13 % 8 = 5, so 3 fill bytes are added
     * for 16 in total. A length of 16, or an empty buffer, is left unchanged.
     */
    public CryptoBuffer padToMultiple(int multiple, byte padFill) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(data);
            if (out.size() % multiple != 0) {
                byte[] pad = new byte[multiple - out.size() % multiple];
                Arrays.fill(pad, padFill);
                out.write(pad);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
        return this;
    }

    /**
     * Calls padDefault first, which already mutates data to zero padding. If encryption throws,
     * the buffer keeps that padded plaintext.
     */
    public CryptoBuffer encryptWithDeviceKey() throws CryptoDeviceException {
        data = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().encrypt(new KeyParams(KeyType.DEFAULT, padDefault().data));
        return this;
    }

    public CryptoBuffer base64Encode() {
        data = Base64.encode(data, Base64.NO_WRAP);
        return this;
    }

    /**
     * Returns the internal array itself, so changes to it change this buffer.
     */
    public byte[] getData() {
        return data;
    }
}
