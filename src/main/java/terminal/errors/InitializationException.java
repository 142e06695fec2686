/*
 * Signals a failed setup as a CommonException. Every constructor passes its arguments straight to
 * the superclass.
 */
package terminal.errors;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import error.codes.NetworkErrorCode;

/**
 * Обозначает ошибку инициализации; по умолчанию с кодом NOT_INITIALIZED.
 */
public class InitializationException extends CommonException {
    /**
     * Because this uses NetworkErrorCode, code() reports under the network module with value 15.
     */
    public InitializationException() {
        super(NetworkErrorCode.NOT_INITIALIZED);
    }

    public InitializationException(ErrorCode code, String message) {
        super(code, message);
    }

    public InitializationException(ErrorCode code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public InitializationException(ErrorCode code) {
        super(code);
    }
}
