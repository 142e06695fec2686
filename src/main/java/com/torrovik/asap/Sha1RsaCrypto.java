/*
 * Replaces the raw signature of RsaCrypto with SHA-1 RSA signatures and changes how the salted
 * digest is built, while encrypt and decrypt behave as before. sign hashes the data with SHA-1,
 * wraps the hash in a DigestInfo and signs it with PKCS#1 v1.5, and verify runs the same scheme
 * with the certificate's public key. digest treats the request as Base64 key bytes and appends the
 * salt's UTF-8 bytes before hashing.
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
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;

public class Sha1RsaCrypto extends RsaCrypto {

    final static String SIGNATURE_ALGORITHM = "SHA1withRSA";
    final static String SECURITY_PROVIDER = "BC";

    public Sha1RsaCrypto(RSAPrivateKey privateKey) {
        super(privateKey);
    }

    @Override
    @NonNull
    public byte[] sign(byte[] data) throws KeyException, EncryptionException {
        if (privateKey != null) {
            Digest digester = new SHA1Digest();
            RSADigestSigner signer = new RSADigestSigner(digester);
            // RSADigestSigner hashes everything passed to update and signs only in
            // generateSignature, so data can be any length, unlike the raw sign in RsaCrypto.
            signer.init(true, new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent()));
            signer.update(data, 0, data.length);
            try {
                return signer.generateSignature();
            } catch (Exception exc) {
                throw new EncryptionException("Cannot generate RSA signature. " + exc.getMessage());
            }
        } else {
            throw new KeyException("Private key is null");
        }
    }

    @Override
    @NonNull
    public boolean verify(byte[] req, byte[] decryptedSign, Certificate serverCertificate) throws KeyException, DecryptionException {
        SubjectPublicKeyInfo subjectPublicKeyInfo = serverCertificate.getSubjectPublicKeyInfo();
        try {
            RSAPublicKey rsaPublicKey = RSAPublicKey.getInstance(ASN1Sequence.fromByteArray(subjectPublicKeyInfo.getPublicKeyData().getBytes()));

            Digest digester = new SHA1Digest();
            RSADigestSigner signer = new RSADigestSigner(digester);
            // Only the modulus and public exponent are needed; the signer recomputes the SHA-1 of
            // req and checks it against the signature.
            signer.init(false, new RSAKeyParameters(false, rsaPublicKey.getModulus(), rsaPublicKey.getPublicExponent()));
            signer.update(req, 0, req.length);
            // A failed check throws rather than returning false, so callers get true or an
            // exception; a malformed key encoding surfaces as DecryptionException through the
            // IOException branch.
            if (!signer.verifySignature(decryptedSign)) {
                throw new DecryptionException("Подпись неверна");
            }
        } catch (IOException exc) {
            throw new DecryptionException(exc.getMessage());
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
                throw new DecryptionException("Illegal block size/bad padding");
            }
        } else {
            throw new KeyException("Private key is null");
        }
    }

    @Override
    @NonNull
    public byte[] digest(String req, String salt) {
        // A null key reads as the text "null", as it did when the key was joined to the body.
        byte[] key = Base64Codec.decode(String.valueOf(req));
        byte[] body = salt.getBytes(StandardCharsets.UTF_8);
        // For example, a key that decodes to 16 bytes and salt "ab" give an 18-byte array, with
        // the key in positions 0–15 and the salt in 16–17.
        byte[] data = new byte[key.length + body.length];
        System.arraycopy(key, 0, data, 0, key.length);
        System.arraycopy(body, 0, data, key.length, body.length);
        // Unlike RsaCrypto.digest, this hashes the decoded key bytes rather than their text, so
        // the two classes give different digests for the same arguments.
        return DigestUtil.digest(data);
    }

    @Override
    @NonNull
    public boolean verifyDigest(String req, String salt, String sign) {
        // This calls this class's digest, so sign must be the Base64 of the hash of the decoded
        // key followed by the salt.
        if (!sign.equals(Base64Codec.encode(digest(req, salt)))) {
            return false;
        }
        return true;
    }
}
