/*
 * Thrown by RsaCipher when a PEM private key cannot be parsed or a public key is null.
 */
package app.crypto.errors;

/**
 * Key crypto exception.
 */
public class KeyException extends CryptoException {

    public KeyException() {
        super();
    }

    public KeyException(final String msg) {
        super(msg);
    }
}
