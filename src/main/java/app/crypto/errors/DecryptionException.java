/*
 * Thrown by RsaCipher.decrypt when the PKCS1 block has a bad size or padding.
 */
package app.crypto.errors;

/**
 * Crypto decryption exception.
 */
public class DecryptionException extends CryptoException {

    public DecryptionException() {
        super();
    }

    public DecryptionException(final String msg) {
        super(msg);
    }
}
