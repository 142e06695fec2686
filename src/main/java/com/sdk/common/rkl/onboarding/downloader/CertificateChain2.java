/*
 * Holds the three certificate strings of a chain (certificate, CAD certificate and root) both as
 * named fields and as an ordered list at the INDEX_ positions. isComplete tells a usable chain
 * from an empty or partial one.
 */
package com.sdk.common.rkl.onboarding.downloader;

import java.util.ArrayList;
import java.util.List;

public class CertificateChain2 {

    public static final int INDEX_CERT = 0;
    public static final int INDEX_CAD = 1;
    public static final int INDEX_ROOT = 2;
    private final List<String> certificates = new ArrayList<>(3);

    private String rootCertificate = null;
    private String certificate = null;
    private String cadCertificate = null;

    private boolean isPresent(String certificate) {
        return certificate != null && !certificate.isEmpty();
    }

    public String getRootCertificate() {
        return rootCertificate;
    }

    public void setRootCertificate(String certificate) {
        // List.add at index 2 needs two entries already, so this must follow setCertificate and
        // setCadCertificate; on a shorter list it throws IndexOutOfBoundsException.
        certificates.add(INDEX_ROOT, certificate);
        this.rootCertificate = certificate;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        certificates.add(INDEX_CERT, certificate);
        this.certificate = certificate;
    }

    public String getCadCertificate() {
        return cadCertificate;
    }

    public void setCadCertificate(String certificate) {
        // Inserting at index 1 needs at least one entry, so this must follow setCertificate.
        // Calling any setter twice adds a second entry, and isComplete then fails its size check.
        certificates.add(INDEX_CAD, certificate);
        this.cadCertificate = certificate;
    }

    public List<String> getCertificates() {
        return certificates;
    }

    /**
     * true if contains the certificate and the chain
     *
     * @return true when all three certificates are present
     */
    public boolean isComplete() {
        // The exact size of 3 rules out repeated inserts; each named certificate must also be
        // non-null and non-empty.
        return certificates.size() == 3
                && isPresent(getRootCertificate())
                && isPresent(getCadCertificate())
                && isPresent(getCertificate());
    }
}
