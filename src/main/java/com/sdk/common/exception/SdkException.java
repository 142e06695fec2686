/*
 * Turns an ErrorCode, with or without a message, into an exception by passing both on to
 * CommonException.
 */
package com.sdk.common.exception;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;

public class SdkException extends CommonException {

    public SdkException(ErrorCode code, String message) {
        super(code, message);
    }

    public SdkException(ErrorCode code) {
        super(code);
    }

}
