/*
 * Encryption contract with byte-array and callback-based encrypt and decrypt, lock variants, a
 * decrypt taking password and IV material, and BouncyCastle ciphers for streaming use. Every
 * method may throw.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import java.io.IOException;

import org.bouncycastle.crypto.BufferedBlockCipher;

public interface BaseKeystoreEncrypter {
    
    byte[] decrypt(byte[] encrypted, byte[] password, byte[] iv, byte[] ivsalt, Context context) throws Exception;
    void decrypt(DataCallback encrypted) throws Exception;
    void encrypt(DataCallback source) throws Exception;

    byte[] decrypt(byte[] encrypted) throws Exception;
    byte[] encrypt(byte[] encrypted) throws Exception;

    void lockDecrypt(DataCallback encrypted) throws Exception;
    void lockEncrypt(DataCallback source) throws Exception;

    /**
     * Callback-based methods read their input from dataForPrepare, hand back a byte array through
     * preparedData, and can check cancelled.
     */
    interface DataCallback {

        byte[] dataForPrepare() throws IOException;

        void preparedData(byte[] salt);

        boolean cancelled();
    }

    public BufferedBlockCipher encryptCipher() throws Exception;

    public BufferedBlockCipher decryptCipher() throws Exception;
}
