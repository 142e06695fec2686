/*
 * Raised by verifyChain when the root fingerprint mismatches, a signer is not a CA, or a signature
 * check fails.
 */
package app.crypto.errors;

/**
 * Untrusted certificate exception.
 */
public class UntrustedCertificateException extends CertificateException2 {

    public UntrustedCertificateException() {
        super();
    }

    public UntrustedCertificateException(final String msg) {
        super(msg);
    }
}
