// Stand-in crypto of the terminal's secure PIN pad: DES and triple DES done with the JCE.
package com.pos.sdk.service;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys of 8, 16 or 24 bytes; a 16-byte key is used as K1 K2 K1. Data must be whole 8-byte blocks.
 */
final class TripleDes {
    private TripleDes() {
    }

    static byte[] ecb(byte[] key, byte[] data, boolean encrypt) {
        return run("DESede/ECB/NoPadding", key, null, data, encrypt);
    }

    static byte[] cbc(byte[] key, byte[] iv, byte[] data, boolean encrypt) {
        return run("DESede/CBC/NoPadding", key, iv, data, encrypt);
    }

    /**
     * The first length bytes of the key's encryption of a zero block.
     */
    static byte[] checkValue(byte[] key, int length) {
        return Arrays.copyOf(ecb(key, new byte[8], true), length);
    }

    /**
     * ANSI X9.19 retail MAC: single-DES CBC under K1 over the zero-padded data, then the last block
     * decrypted under K2 and encrypted under K1.
     */
    static byte[] retailMac(byte[] key, byte[] data) {
        byte[] k1 = Arrays.copyOf(key, 8);
        byte[] k2 = Arrays.copyOfRange(key, 8, 16);
        byte[] chain = run("DES/CBC/NoPadding", k1, new byte[8], pad(data), true);
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        last = run("DES/ECB/NoPadding", k2, null, last, false);
        return run("DES/ECB/NoPadding", k1, null, last, true);
    }

    /**
     * Triple-DES CBC-MAC with a zero IV over the zero-padded data: the last cipher block.
     */
    static byte[] cbcMac(byte[] key, byte[] data) {
        byte[] chain = cbc(key, new byte[8], pad(data), true);
        return Arrays.copyOfRange(chain, chain.length - 8, chain.length);
    }

    static byte[] pad(byte[] data) {
        int length = data.length == 0 ? 8 : (data.length + 7) / 8 * 8;
        return Arrays.copyOf(data, length);
    }

    private static byte[] run(String transformation, byte[] key, byte[] iv, byte[] data, boolean encrypt) {
        try {
            boolean single = transformation.startsWith("DES/");
            byte[] fullKey = single ? key : key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec spec = new SecretKeySpec(fullKey, single ? "DES" : "DESede");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv != null) {
                cipher.init(mode, spec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, spec);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
