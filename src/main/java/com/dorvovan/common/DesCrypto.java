/*
 * Encrypts and decrypts byte arrays with single DES or two- and three-key Triple DES, all in ECB
 * mode with PKCS5 padding. desCrypt is the entry point: it first derives a key from the caller's
 * key and a type byte through buildDesKey, then hands off to the DES or the 3DES pair. Every
 * cipher method reports failure by printing the stack trace and returning null instead of
 * throwing.
 */
package com.dorvovan.common;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class DesCrypto {
    static String desTransformation = "DES/ECB/PKCS5Padding";
    static String desedeTransformation = "DESEDE/ECB/PKCS5Padding";

    /**
     * Returns null for null data or for any cipher failure. That includes a key shorter than eight
     * bytes, which DESKeySpec rejects; only the first eight key bytes are used.
     */
    public static byte[] encryptDes(byte[] key, byte[] data) {
        byte[] bytesEncrypt =null;
        if (data == null) {
            return null;
        }
        SecretKey secretKey ;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance(desTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            bytesEncrypt  = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesEncrypt;
    }

    /**
     * Works like encryptDes in reverse. A wrong key or corrupt data usually shows up as a padding
     * failure in doFinal, which is caught and returned as null.
     */
    public static byte[] decryptDes(byte[] key, byte[] data) {
        byte[] bytes = null;
        if (data == null) {
            return null;
        }
        SecretKey secretKey;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance(desTransformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            bytes = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    public static byte[] encrypt3Des(byte[] key, byte[] data) {
        byte[] bytesEncrypt =null;
        try {
            // A 16-byte key becomes K1 K2 K1 by copying its first eight bytes to the end, which
            // gives two-key Triple DES. Any other key must hold at least 24 bytes, or the copy
            // throws and the method returns null.
            byte[] newKey= new byte[24];
            if (data == null) {
                return null;
            }
            SecretKey secretKey ;
            if (key.length == 16) {
                System.arraycopy(key, 0, newKey, 0, key.length);
                System.arraycopy(key, 0, newKey, 16, 8);
            }else {
                System.arraycopy(key, 0, newKey, 0, 24);
            }
            DESedeKeySpec desKeySpec = new DESedeKeySpec(newKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance(desedeTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            bytesEncrypt  = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesEncrypt;
    }

    public static byte[] decrypt3Des(byte[] key, byte[] data) {
        byte[] bytes = null;
        try {
            // Expands the key exactly as encrypt3Des does, so the same 16-byte key decrypts what
            // it encrypted.
            byte[] newKey= new byte[24];
            if (data == null) {
                return null;
            }
            if(key.length == 16){
                System.arraycopy(key, 0, newKey, 0, key.length);
                System.arraycopy(key, 0, newKey, 16, 8);
            }else {
                System.arraycopy(key, 0, newKey, 0, 24);
            }
            SecretKey secretKey;

            DESedeKeySpec desKeySpec = new DESedeKeySpec(newKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance(desedeTransformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            bytes = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * XORs the first len bytes of both buffers. Each buffer must hold at least len bytes, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] xorBytes(byte[] buffer1, byte[] buffer2, int len){
        byte[] lrc = new byte[len];
        for(int i=0;i<len;i++){
            lrc[i] = (byte)(buffer1[i] ^ buffer2[i]);
        }
        return lrc;
    }

    // Derives an 8/16/24 byte key by XOR-ing the first 8 key bytes with fixed masks
    private static byte[] buildDesKey(byte mode, byte[] key){
        byte[] buffer = new byte[8];
        byte[] keyTemp;
        if(key.length<8)
            return null;
        // The first mask is filled with the mode value itself. So mode 2 XORs each key byte with
        // 0x02 for the first half and with 0xFF for the second: key byte 0x10 yields 0x12 and
        // 0xEF. Only the first eight input bytes matter, and mode 3 adds a third block XORed with
        // 0x77.
        Arrays.fill(buffer, mode);
        switch(mode){
            case 1:
                keyTemp = new byte[8];
                System.arraycopy(xorBytes(buffer, key, 8),0, keyTemp, 0, 8);
                break;
            case 2:
                keyTemp = new byte[16];
                System.arraycopy(xorBytes(buffer, key, 8),0, keyTemp, 0, 8);
                Arrays.fill(buffer, (byte) 0xFF);
                System.arraycopy(xorBytes(buffer, key, 8),0, keyTemp, 8, 8);
                break;
            case 3:
                keyTemp = new byte[24];
                System.arraycopy(xorBytes(buffer, key, 8),0, keyTemp, 0, 8);
                Arrays.fill(buffer, (byte) 0xFF);
                System.arraycopy(xorBytes(buffer, key, 8),0, keyTemp, 8, 8);
                Arrays.fill(buffer, (byte) 0x77);
                System.arraycopy(xorBytes(buffer, key, 8),0, keyTemp, 16, 8);
                break;
            default:
                return null;
        }
        return keyTemp;
    }

    /**
     * Type 1 selects DES with an 8-byte derived key, type 2 two-key and type 3 three-key Triple
     * DES, and any other type returns null. A key shorter than eight bytes makes buildDesKey
     * return null, which the cipher methods turn into a null result. data must not be null, since
     * its length is read first.
     */
    public static byte[] desCrypt(byte[] data, byte[] keyIn, byte type, boolean encrypt){
        byte[] encryptData;
        byte[] key;
        // This zero-filled placeholder is replaced on every path that reaches the return, so it is
        // never the result.
        byte[] buffer = new byte[data.length];
        Arrays.fill(buffer, (byte) 0x00);
        encryptData = buffer;

        key = buildDesKey(type, keyIn);
        if(encrypt){
            switch(type){
                case 1:
                    encryptData = encryptDes(key, data);


                    break;
                case 2:
                case 3:
                    encryptData = encrypt3Des(key, data);
                    break;
                default:
                    return null;
            }
        }
        else {
            switch (type) {
                case 1:
                    encryptData = decryptDes(key, data);
                    break;
                case 2:
                case 3:
                    encryptData = decrypt3Des(key, data);
                    break;
                default:
                    return null;
            }
        }
        return encryptData;
    }
}
