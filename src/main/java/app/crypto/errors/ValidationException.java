/*
 * Message-only CryptoException subtype, with no no-argument constructor, unlike most of its
 * siblings.
 */
package app.crypto.errors;

/**
 * Validation exception.
 */
public class ValidationException extends CryptoException {
    public ValidationException(final String msg) {
        super(msg);
    }
}
