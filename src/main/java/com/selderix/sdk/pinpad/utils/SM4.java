package com.selderix.sdk.pinpad.utils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 (GB/T 32907) in ECB mode.
 */
public class SM4 {

    /**
     * Enciphers the first len bytes of data (whole 16-byte blocks) under key.
     */
    public static byte[] SM4EncryptECB(byte[] key, byte[] data, int len) {
        SM4Engine engine = new SM4Engine();
        engine.init(true, new KeyParameter(key));
        byte[] out = new byte[len];
        for (int i = 0; i + 16 <= len; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }
}
