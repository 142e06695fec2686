/*
 * Wraps a failure as an SDK error that carries one error code. The constructor that takes an
 * exception maps the cause's type to a code: StorageException gives OTHER_REQUEST_IN_PROGRESS,
 * CertificateException2 gives CERT_INCORRECT_CHAIN, KeyException gives INCORRECT_KEY, and anything
 * else, null included, gives UNKNOWN. The cause is not kept as the chained cause, and no message
 * is set.
 */
package com.sdk.common.logics.sdk;

import app.crypto.errors.CertificateException2;
import app.crypto.errors.KeyException;
import exceptions.StorageException;

public class SDKException extends Exception {

    private final SdkErrorCode code;

    public SDKException(SdkErrorCode code) {
        this.code = code;
    }

    public SDKException(final Exception e) {
        this(getErrorCodeByException(e));
    }

    private static SdkErrorCode getErrorCodeByException(final Exception e) {
        SdkErrorCode code = SdkErrorCode.UNKNOWN;
        if (e instanceof StorageException) {
            code = SdkErrorCode.OTHER_REQUEST_IN_PROGRESS;
        } else
            if (e instanceof CertificateException2) {
            code = SdkErrorCode.CERT_INCORRECT_CHAIN;
        } else
            if (e instanceof KeyException) {
            code = SdkErrorCode.INCORRECT_KEY;
        }
        return code;
    }

    public SdkErrorCode getErrorCode() {
        return code;
    }

}
