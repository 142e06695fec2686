/*
 * Sibling of ProcessingErrorException under ProcessingBaseException; it forwards the code and the
 * optional message unchanged.
 */
package com.sdk.common.processing.exceptions;

import com.torrovik.common.ErrorCode;

public class ProcessingException extends ProcessingBaseException {
    public ProcessingException(final ErrorCode code, final String message) {
        super(code, message);
    }

    public ProcessingException(final ErrorCode code) {
        super(code);
    }
}
