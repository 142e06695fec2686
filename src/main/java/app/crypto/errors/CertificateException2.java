/*
 * Base type for certificate failures; CertificateChains throws it directly for expired
 * certificates and unreadable PEM content.
 */
package app.crypto.errors;

/**
 * Certificate exception.
 */
public class CertificateException2 extends CryptoException {

    public CertificateException2() {
        super();
    }

    public CertificateException2(final String msg) {
        super(msg);
    }
}
