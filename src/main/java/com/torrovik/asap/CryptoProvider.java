/*
 * Defines the crypto operations ASAP calls through one interface: signing and decryption with a
 * private key, encryption and signature checks against a certificate, and salted digests checked
 * against a given sign string. RsaCrypto and Sha1RsaCrypto implement it.
 */
package com.torrovik.asap;

import androidx.annotation.NonNull;

import app.crypto.errors.DecryptionException;
import app.crypto.errors.EncryptionException;
import app.crypto.errors.KeyException;

import org.bouncycastle.asn1.x509.Certificate;

public interface CryptoProvider {

    @NonNull
    byte[] sign(byte[] data) throws KeyException, EncryptionException;

    @NonNull
    boolean verify(byte[] req, byte[] decryptedSign, Certificate serverCertificate) throws KeyException, DecryptionException;

    @NonNull
    byte[] encrypt(byte[] data, Certificate key) throws KeyException, EncryptionException;

    @NonNull
    byte[] decrypt(byte[] data) throws KeyException, DecryptionException;
    
    @NonNull
    byte[] digest(String data, String salt);
    
    @NonNull
    boolean verifyDigest(String data, String salt, String sign);
}
