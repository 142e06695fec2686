// Part of the stand-in for the terminal vendor's device service (not served by any registry): the
// DES arithmetic its PIN pad and simulated cards do in hardware, done here with the platform's
// cipher: TDES (single, double or triple length), the retail MAC (ISO 9797-1 algorithm 3), ISO 9564
// format 0 PIN blocks and the DUKPT key derivation of ANSI X9.24-1 (TDES).
package com.android.topwise.topusdkservice.service;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    private Crypto() {
    }

    static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) out[i] = (byte) (a[i] ^ b[i]);
        return out;
    }

    /** A 24-byte TDES key from an 8-, 16- or 24-byte key. */
    private static byte[] expand(byte[] key) {
        switch (key.length) {
            case 8:
                return concat(key, key, key);
            case 16:
                return concat(key, Arrays.copyOf(key, 8));
            case 24:
                return key;
            default:
                throw new IllegalArgumentException("key length " + key.length);
        }
    }

    /** TDES ECB over whole 8-byte blocks. */
    static byte[] tdes(byte[] key, byte[] data, boolean encrypt) {
        return tdes(key, data, encrypt, null);
    }

    /** TDES over whole 8-byte blocks, CBC when an IV is given, else ECB. */
    static byte[] tdes(byte[] key, byte[] data, boolean encrypt, byte[] iv) {
        if (data.length % 8 != 0) throw new IllegalArgumentException("data length " + data.length);
        try {
            Cipher cipher = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(expand(key), "DESede");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv == null) cipher.init(mode, spec);
            else cipher.init(mode, spec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] des(byte[] key8, byte[] block, boolean encrypt) {
        return tdes(key8, block, encrypt);
    }

    /** Key check value: the key encrypting a block of zeros. */
    static byte[] kcv(byte[] key) {
        return tdes(key, new byte[8], true);
    }

    /**
     * ISO 9797-1 MAC algorithm 3 with padding method 1 (zeros): single DES CBC under the left key
     * half, the last block then decrypted with the right half and encrypted with the left half. A
     * single-length key gives the plain CBC-MAC.
     */
    static byte[] retailMac(byte[] key, byte[] data) {
        int len = data.length % 8 == 0 && data.length > 0 ? data.length : (data.length / 8 + 1) * 8;
        byte[] padded = Arrays.copyOf(data, len);
        byte[] left = Arrays.copyOf(key, 8);
        byte[] block = new byte[8];
        for (int i = 0; i < len; i += 8) {
            block = des(left, xor(block, Arrays.copyOfRange(padded, i, i + 8)), true);
        }
        if (key.length >= 16) {
            byte[] right = Arrays.copyOfRange(key, 8, 16);
            block = des(left, des(right, block, false), true);
        }
        return block;
    }

    /** ISO 9564 format 0: PIN field XOR the 12 rightmost PAN digits before the check digit. */
    static byte[] pinBlockFormat0(String pin, String pan) {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) pinField.append('F');
        String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
        String body = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        if (body.length() > 12) body = body.substring(body.length() - 12);
        StringBuilder panField = new StringBuilder("0000");
        for (int i = body.length(); i < 12; i++) panField.append('0');
        panField.append(body);
        return xor(fromHex(pinField.toString()), fromHex(panField.toString()));
    }

    private static final byte[] C0 = fromHex("C0C0C0C000000000C0C0C0C000000000");

    /** The non-reversible key generation process of DUKPT on a 16-byte key and an 8-byte register. */
    private static byte[] nonReversible(byte[] key, byte[] register) {
        byte[] right = nrHalf(key, register);
        byte[] variant = xor(key, C0);
        byte[] left = nrHalf(variant, register);
        return concat(left, right);
    }

    private static byte[] nrHalf(byte[] key, byte[] register) {
        byte[] kl = Arrays.copyOf(key, 8), kr = Arrays.copyOfRange(key, 8, 16);
        return xor(des(kl, xor(register, kr), true), kr);
    }

    /** The current DUKPT transaction key for a 10-byte KSN, from the initial key (IPEK). */
    static byte[] dukptKey(byte[] ipek, byte[] ksn) {
        byte[] register = Arrays.copyOfRange(ksn, 2, 10);
        int counter = ((register[5] & 0x1F) << 16) | ((register[6] & 0xFF) << 8) | (register[7] & 0xFF);
        register[5] &= (byte) 0xE0;
        register[6] = 0;
        register[7] = 0;
        byte[] key = ipek.clone();
        for (int bit = 0x100000; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                register[5] |= (byte) (bit >> 16);
                register[6] |= (byte) (bit >> 8);
                register[7] |= (byte) bit;
                key = nonReversible(key, register);
            }
        }
        return key;
    }

    /** The next KSN: the 21-bit counter advances, skipping values with more than ten one bits. */
    static byte[] nextKsn(byte[] ksn) {
        byte[] out = ksn.clone();
        int counter = ((out[7] & 0x1F) << 16) | ((out[8] & 0xFF) << 8) | (out[9] & 0xFF);
        counter++;
        while (Integer.bitCount(counter) > 10) counter += Integer.lowestOneBit(counter);
        if (counter > 0x1FFFFF) throw new IllegalStateException("KSN counter exhausted");
        out[7] = (byte) ((out[7] & 0xE0) | (counter >> 16));
        out[8] = (byte) (counter >> 8);
        out[9] = (byte) counter;
        return out;
    }
}
