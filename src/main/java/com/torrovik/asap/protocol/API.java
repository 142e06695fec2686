package com.torrovik.asap.protocol;

/**
 * Client variants by field version (1 or 2) and processing mode (sync or async), plus a marker for
 * unsupported versions.
 */
public enum API {
    /**
     * An android client which support protcol field's version 1 and processing it synchronously
     */
    VERSION_SYNC_FIELD_V1,
    /**
     * An android client which support protcol field's version 1 and processing it asynchronously
     */
    VERSION_ASNC_FIELD_V1,
    /**
     * An android client which support protcol field's version 2 and processing it synchronously
     */
    VERSION_SYNC_FIELD_V2,
    /**
     * An android client which support protcol field's version 2 and processing it asynchronously
     */
    VERSION_ASNC_FIELD_V2,
    /**
     * Unsupported protocol version
     */
    UNSUPPORTED
}
