package com.sdk.common.entities;

import java.util.Date;

/**
 * State of one certificate of the chain: its level, its validity and, when present, its end date.
 */
public class CertificateInfo {

    private TerminalType type;
    private ValidityStatus status;
    private Date expirationDate;


    public TerminalType getType() {
        return type;
    }

    public void setType(TerminalType type) {
        this.type = type;
    }

    public ValidityStatus getStatus() {
        return status;
    }

    public void setStatus(ValidityStatus status) {
        this.status = status;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
