/*
 * Signals an empty chain, empty PEM input or null entry; verifyChain also throws it for a
 * single-certificate chain.
 */
package app.crypto.errors;

/**
 * Certificate empty exception.
 */
public class EmptyCertificateException extends CertificateException2 {

    public EmptyCertificateException() {
        super();
    }

    public EmptyCertificateException(final String msg) {
        super(msg);
    }
}
