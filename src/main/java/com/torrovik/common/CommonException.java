/*
 * Abstract checked exception that carries an ErrorCode beside its message; the code-only
 * constructor passes an empty message.
 */
package com.torrovik.common;

public abstract class CommonException extends Exception {

    private final ErrorCode code;

    public CommonException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public CommonException(ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public CommonException(ErrorCode code) {
        this(code, "");
    }

    public ErrorCode getErrorCode() {
        return code;
    }

}
