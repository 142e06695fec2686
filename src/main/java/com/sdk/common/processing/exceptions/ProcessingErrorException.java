/*
 * ProcessingBaseException subtype with the same two constructors, and FlowMessageException builds
 * on it.
 */
package com.sdk.common.processing.exceptions;

import com.torrovik.common.ErrorCode;

public class ProcessingErrorException extends ProcessingBaseException {
    public ProcessingErrorException(final ErrorCode code, final String message) {
        super(code, message);
    }

    public ProcessingErrorException(final ErrorCode code) {
        super(code);
    }
}
