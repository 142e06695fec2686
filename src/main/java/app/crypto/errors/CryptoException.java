/*
 * Checked root of every crypto error type here, holding an optional message, cause and integer
 * code; code stays 0 unless the int constructor sets it.
 */
package app.crypto.errors;

/**
 * Generic crypto exception.
 */
public class CryptoException extends Exception {

    private int code;

    public CryptoException() {
        super();
    }

    public CryptoException(final String msg) {
        super(msg);
    }

    /**
     * Only constructor that sets code, and it leaves the message null.
     */
    public CryptoException(final int code) {
        super();
        this.code = code;
    }

    public CryptoException(final String msg, final Throwable e) {
        super(msg, e);
    }

    public int getCode() {
        return code;
    }
}
