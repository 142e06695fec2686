/*
 * Another ProcessingBaseException subtype that forwards the code and the optional message
 * unchanged.
 */
package com.sdk.common.processing.exceptions;

import com.torrovik.common.ErrorCode;

public class ProcessorException extends ProcessingBaseException {
    public ProcessorException(final ErrorCode code, final String message) {
        super(code, message);
    }

    public ProcessorException(final ErrorCode code) {
        super(code);
    }
}
