/*
 * Exception that carries an ErrorCode, usually an RklError, with optional text, and passes both to
 * CommonException.
 */
package com.sdk.common.keystore;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;

public class RklException extends CommonException {
    public RklException(ErrorCode error, String text) {
        super(error, text);
    }

    public RklException(ErrorCode error) {
        super(error);
    }
}
