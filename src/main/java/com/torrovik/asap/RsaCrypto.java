/*
 * Implements CryptoProvider with RSA under PKCS#1 v1.5 padding from Bouncy Castle, using a private
 * key given at construction and public keys taken from X.509 certificates. sign and decrypt apply
 * the private key directly to the bytes, with no hashing. verify and encrypt parse the
 * certificate's key and delegate to RsaCipher, and the digest methods hash a request string joined
 * to a salt.
 */
package com.torrovik.asap;

import androidx.annotation.NonNull;

import app.crypto.certs.DigestUtil;
import app.crypto.certs.RsaCipher;
import app.crypto.errors.CryptoException;
import app.crypto.errors.DecryptionException;
import app.crypto.errors.EncryptionException;
import app.crypto.errors.KeyException;
import com.torrovik.asap.utils.Base64Codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

public class RsaCrypto implements CryptoProvider {
    protected RSAPrivateKey privateKey;

    public RsaCrypto(RSAPrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    @NonNull
    public byte[] sign(byte[] data) throws KeyException, EncryptionException {
        if (privateKey != null) {
            PKCS1Encoding cipher = new PKCS1Encoding(new RSAEngine());
            // With forEncryption true and a private key, the encoding pads as a signature block;
            // the input must be at least 11 bytes shorter than the modulus, for example at most
            // 245 bytes for a 2048-bit key.
            cipher.init(true, new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent()));
            try {
                return cipher.processBlock(data, 0, data.length);
            } catch (InvalidCipherTextException exc) {
                throw new EncryptionException("Illegal block size/bad padding");
            }
        } else {
            throw new KeyException("Private key is null");
        }
    }

    @Override
    @NonNull
    public boolean verify(byte[] req, byte[] decryptedSign, Certificate serverCertificate) throws KeyException, DecryptionException {
        SubjectPublicKeyInfo subjectPublicKeyInfo = serverCertificate.getSubjectPublicKeyInfo();
        byte[] decrypted;
        try {
            // The certificate's key bit string holds a DER RSAPublicKey with modulus and exponent,
            // which is parsed before the signed bytes are recovered.
            decrypted = RsaCipher.decrypt(RSAPublicKey.getInstance(ASN1Sequence.fromByteArray(subjectPublicKeyInfo.getPublicKeyData().getBytes())), decryptedSign);
        } catch (CryptoException | IOException exc) {
            throw new DecryptionException(exc.getMessage());
        }
        // Comparing Base64 strings gives the same answer as comparing the bytes; a mismatch throws
        // instead of returning false, so this method returns true or throws.
        if (!Base64Codec.encode(decrypted).equals(Base64Codec.encode(req))) {
            throw new DecryptionException("Подпись неверна");
        }
        return true;
    }
    
    @Override
    @NonNull
    public byte[] encrypt(byte[] data, Certificate cert) throws KeyException, EncryptionException {
        SubjectPublicKeyInfo subjectPublicKeyInfo = cert.getSubjectPublicKeyInfo();
        try {
            return RsaCipher.encrypt(RSAPublicKey.getInstance(ASN1Sequence.fromByteArray(subjectPublicKeyInfo.getPublicKeyData().getBytes())), data);
        } catch (CryptoException | IOException exc) {
            throw new EncryptionException(exc.getMessage());
        }
    }

    @Override
    @NonNull
    public byte[] decrypt(byte[] data) throws KeyException, DecryptionException {
        if (privateKey != null) {
            PKCS1Encoding cipher = new PKCS1Encoding(new RSAEngine());
            cipher.init(false, new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent()));
            try {
                return cipher.processBlock(data, 0, data.length);
            } catch (InvalidCipherTextException exc) {
                // A wrong key or corrupted data fails the padding check and surfaces as
                // DecryptionException.
                throw new DecryptionException("Illegal block size/bad padding");
            }
        } else {
            throw new KeyException("Private key is null");
        }
    }

    @Override
    @NonNull
    public byte[] digest(String req, String salt) {
        // The strings are joined before encoding, so req "ab" with salt "c" hashes the same bytes
        // as "a" with "bc", and a null req is hashed as the text "null".
        return DigestUtil.digest((req + salt).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    @NonNull
    public boolean verifyDigest(String req, String salt, String sign) {
        // This is an exact, case-sensitive match of sign against the Base64 of the digest.
        if (!sign.equals(Base64Codec.encode(digest(req, salt)))) {
            return false;
        }
        return true;
    }
}
