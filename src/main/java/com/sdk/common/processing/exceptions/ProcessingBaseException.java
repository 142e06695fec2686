/*
 * Root of the processing exceptions; it passes an ErrorCode, with or without a message, straight
 * to CommonException's matching constructor.
 */
package com.sdk.common.processing.exceptions;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;

public class ProcessingBaseException extends CommonException {
    public ProcessingBaseException(final ErrorCode code, final String message) {
        super(code, message);
    }

    public ProcessingBaseException(final ErrorCode code) {
        super(code);
    }
}
