/*
 * Thrown by RsaCipher.encrypt when PKCS1 encoding rejects the input block size or padding.
 */
package app.crypto.errors;

/**
 * Crypto encryption exception.
 */
public class EncryptionException extends CryptoException {

    public EncryptionException() {
        super();
    }

    public EncryptionException(final String msg) {
        super(msg);
    }
}
