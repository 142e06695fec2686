/*
 * CryptoException subtype with empty and message constructors, carrying no extra state.
 */
package app.crypto.errors;

/**
 * Verification exception.
 */
public class VerificationException extends CryptoException {

    public VerificationException() {
        super();
    }

    public VerificationException(final String msg) {
        super(msg);
    }
}
