/*
 * CryptoException subtype that can only be built with a message.
 */
package app.crypto.errors;

/**
 * State exception.
 */
public class StateException extends CryptoException {

    public StateException(final String out) {
        super(out);
    }
}
