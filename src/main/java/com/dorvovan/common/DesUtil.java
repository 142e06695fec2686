/*
 * Encrypts and decrypts byte arrays with single DES or triple DES in ECB mode without cipher
 * padding, first zero-filling the input to a whole number of 8-byte blocks. Each method builds a
 * key from the given bytes through a SecretKeyFactory and runs one Cipher.doFinal pass. It returns
 * null for null input, and also when any step throws, after printing the stack trace. Decryption
 * does not strip the zero fill, so a decrypted result keeps the block-rounded length.
 */
package com.dorvovan.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class DesUtil {
    static String DES_TRANSFORMATION ="DES/ECB/NoPadding";
    static String TRIPLE_DES_TRANSFORMATION ="DESede/ECB/NoPadding";
    public static byte[] desEncrypt(byte[] key, byte[] src) {
        byte[] result = null;
        if (src == null) {
            return null;
        }
        // Rounds the length up to a multiple of 8 with zeros, since the NoPadding transformation
        // rejects partial blocks: 13 bytes become 16, 16 stay 16, and an empty array stays empty.
        byte[] data = new byte[(src.length + 7) / 8 * 8];
        System.arraycopy(src, 0, data, 0, src.length);
        try {
            // DESKeySpec uses the first 8 key bytes, and a shorter key throws InvalidKeyException,
            // which the catch below turns into a null result.
            DESKeySpec desKeySpec = new DESKeySpec(key);
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // Now, we can finish the final block.

            result = cipher.doFinal(data);
        } catch (Exception e) {
            // Failures are only printed, so callers must check for null rather than catch an
            // exception.
            e.printStackTrace();
        }

        return result;

    }

    public static byte[] desDecrypt(byte[] key, byte[] src) {
        byte[] result = null;
        if (src == null) {
            return null;
        }
        // Ciphertext is also zero-filled to a block boundary; output from desEncrypt is already
        // aligned, so the fill changes nothing for it.
        byte[] data = new byte[(src.length + 7) / 8 * 8];
        System.arraycopy(src, 0, data, 0, src.length);
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key);
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Now, we can finish the final block.

            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    public static byte[] tripleDesEncrypt(byte[] key, byte[] src) {
        byte[] result = null;
        try {
            byte[] key24 = new byte[24];
            if (src == null) {
                return null;
            }
            byte[] data = new byte[(src.length + 7) / 8 * 8];
            System.arraycopy(src, 0, data, 0, src.length);

            // A 16-byte key is expanded to 24 by repeating its first 8 bytes as the third part,
            // giving the key order K1, K2, K1. Any other length copies exactly 24 bytes, so extra
            // bytes are ignored, and a shorter key throws and yields null.
            if (key.length == 16) {
                System.arraycopy(key, 0, key24, 0, key.length);
                System.arraycopy(key, 0, key24, 16, 8);
            } else
                System.arraycopy(key, 0, key24, 0, 24);

            DESedeKeySpec desKeySpec = new DESedeKeySpec(key24);
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DESede");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // Now, we can finish the final block.

            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    public static byte[] tripleDesDecrypt(byte[] key, byte[] src) {
        byte[] result = null;
        try {
            byte[] key24 = new byte[24];
            if (src == null) {
                return null;
            }
            byte[] data = new byte[(src.length + 7) / 8 * 8];
            System.arraycopy(src, 0, data, 0, src.length);
            // Key expansion mirrors tripleDesEncrypt, so the same 16- or 24-byte key reverses what
            // that method produced.
            if (key.length == 16) {
                System.arraycopy(key, 0, key24, 0, key.length);
                System.arraycopy(key, 0, key24, 16, 8);
            } else
                System.arraycopy(key, 0, key24, 0, 24);

            DESedeKeySpec desKeySpec = new DESedeKeySpec(key24);
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DESede");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Now, we can finish the final block.

            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
}
