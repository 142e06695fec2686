package com.dorvovan.oaf.apiv3.emv;

public enum EmvKind {
    EMV,
    /** Magnetic stripe data */
    MSD,
    /** Unknown type */
    UNDEF,
    LEGACY
}
