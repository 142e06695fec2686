/*
 * Groups a list of certificate entries with a verified flag and a CertificateType in a plain
 * holder whose accessors store and return the same references.
 */
package com.sdk.common.entities;

import java.util.List;

public class CertificateChain {

    private List<CertificateInfo> chain;
    /**
     * Defaults to false until setVerified is called.
     */
    private boolean verified;
    private CertificateType type;


    public List<CertificateInfo> getChain() {
        return chain;
    }

    public void setChain(List<CertificateInfo> chain) {
        this.chain = chain;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public CertificateType getType() {
        return type;
    }

    public void setType(CertificateType type) {
        this.type = type;
    }
}
