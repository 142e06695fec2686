/*
 * Exception for state router failures, built from an ErrorCode such as StateRouterErrors, with an
 * optional message and cause handed straight to CommonException.
 */
package com.sdk.common.logics.common.staterouter;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;

public class StateRouterException extends CommonException {

    public StateRouterException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }

    public StateRouterException(ErrorCode errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
    
    public StateRouterException(ErrorCode errorCode) {
        super(errorCode);
    }
}
