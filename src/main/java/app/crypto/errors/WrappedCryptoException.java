/*
 * CryptoException subtype that can wrap another exception as its cause, besides empty and
 * message-only forms.
 */
package app.crypto.errors;

/**
 * Crypto wrapped exception.
 */
public class WrappedCryptoException extends CryptoException {

    public WrappedCryptoException() {
        super();
    }

    public WrappedCryptoException(final String msg) {
        super(msg);
    }

    /**
     * The only constructor here that keeps the underlying Throwable as the cause.
     */
    public WrappedCryptoException(final String msg, final Throwable e) {
        super(msg, e);
    }
}
