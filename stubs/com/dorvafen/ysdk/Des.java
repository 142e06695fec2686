// Stand-in for the cipher unit of the vendor's device service (package com.dorvafen.ysdk): the DES and triple-DES work
// of its PIN pad, done with the platform's ciphers.
package com.dorvafen.ysdk;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Des {
    private Des() {
    }

    private static byte[] run(int mode, String transformation, byte[] key, byte[] data) {
        try {
            boolean single = key.length == 8;
            byte[] k = single ? key : key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
            Cipher cipher = Cipher.getInstance((single ? "DES" : "DESede") + transformation);
            SecretKeySpec spec = new SecretKeySpec(k, single ? "DES" : "DESede");
            if (transformation.contains("CBC")) cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
            else cipher.init(mode, spec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, "/ECB/NoPadding", key, data);
    }

    static byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, "/ECB/NoPadding", key, data);
    }

    static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(encrypt(key, new byte[8]), 3);
    }

    static byte[] pad(byte[] data) {
        int length = (data.length + 7) / 8 * 8;
        return Arrays.copyOf(data, Math.max(length, 8));
    }

    static byte[] cbcMac(byte[] key, byte[] data) {
        byte[] out = run(Cipher.ENCRYPT_MODE, "/CBC/NoPadding", key, data);
        return Arrays.copyOfRange(out, out.length - 8, out.length);
    }

    /**
     * ANSI X9.19: single-DES CBC under the left half, the last block then decrypted under the
     * right half and encrypted under the left half again.
     */
    static byte[] retailMac(byte[] key, byte[] data) {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] chained = run(Cipher.ENCRYPT_MODE, "/CBC/NoPadding", left, data);
        byte[] last = Arrays.copyOfRange(chained, chained.length - 8, chained.length);
        return encrypt(left, decrypt(right, last));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
