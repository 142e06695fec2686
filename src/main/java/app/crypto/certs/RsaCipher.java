package app.crypto.certs;

import androidx.annotation.NonNull;

import app.crypto.errors.DecryptionException;
import app.crypto.errors.EncryptionException;
import app.crypto.errors.KeyException;

import java.io.IOException;
import java.io.StringReader;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.openssl.PEMParser;

/**
 * RSA utilities class.
 */
public class RsaCipher {

    /**
     * Load PEM from string.
     *
     * @param str PEM
     * @return private key
     * @throws KeyException if the key cannot be read
     */
    @NonNull
    public static RSAPrivateKey loadPrivateKey(@NonNull final String str) throws KeyException {

        // The first PEM object must parse to a PrivateKeyInfo holding an RSA key; no object,
        // another type or bad content all surface as the same KeyException.
        try (final StringReader reader = new StringReader(str)) {
            try (final PEMParser pp = new PEMParser(reader)) {
                final RSAPrivateKey rp;
                try {
                    // Only the first object in the string is read; any later objects are ignored.
                    rp = RSAPrivateKey.getInstance(((PrivateKeyInfo) pp.readObject()).parsePrivateKey());
                } catch (final Exception e) {
                    throw new KeyException("Incorrect key exception");
                }
                return rp;
            }
        } catch (final IOException e) {
            throw new KeyException("Incorrect key exception");
        }
    }

    /**
     * Decrypts data with the public key using PKCS1 padding.
     *
     * @param k    RSAPublicKey.
     * @param data encrypted data.
     * @return plain data.
     * @throws DecryptionException on bad block size or padding
     * @throws KeyException if the key is null
     */
    @NonNull
    public static byte[] decrypt(final RSAPublicKey k, final byte[] data) throws DecryptionException, KeyException {

        // Decrypts with the public key, so the input must come from the matching private key; data
        // must not be null.
        if (null != k) {
            final PKCS1Encoding engine = new PKCS1Encoding(new RSAEngine());
            engine.init(false, new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent()));

            final byte[] result;
            try {
                // Processes a single block only; data longer than one block is not split here.
                result = engine.processBlock(data, 0, data.length);
            } catch (final InvalidCipherTextException e) {
                throw new DecryptionException("Illegal block size/bad padding");
            }
            return result;
        } else {
            throw new KeyException("Public key is null");
        }
    }

    /**
     * Encrypts data with the public key using PKCS1 padding.
     *
     * @param k    RSAPublicKey.
     * @param data data to encrypt.
     * @return encrypted data.
     * @throws EncryptionException on bad block size or padding
     * @throws KeyException if the key is null
     */
    @NonNull
    public static byte[] encrypt(final RSAPublicKey k, final byte[] data) throws EncryptionException, KeyException {

        // PKCS1 padding takes 11 bytes, so a 2048-bit (256-byte) modulus accepts at most 245 bytes
        // of data.
        if (null != k) {
            final PKCS1Encoding engine = new PKCS1Encoding(new RSAEngine());
            engine.init(true, new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent()));

            final byte[] result;
            try {
                // Output is always one modulus-sized block; callers must split longer data
                // themselves.
                result = engine.processBlock(data, 0, data.length);
            } catch (final InvalidCipherTextException e) {
                throw new EncryptionException("Illegal block size/bad padding");
            }
            return result;
        } else {
            throw new KeyException("Public key is null");
        }
    }
}
