/*
 * CryptoException subtype with only empty and message constructors, adding no state of its own.
 */
package app.crypto.errors;

/**
 * Format crypto exception.
 */
public class FormatException extends CryptoException {

    public FormatException() {
        super();
    }

    public FormatException(final String msg) {
        super(msg);
    }
}
