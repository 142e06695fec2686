package app.cashbox.exception;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;

/**
 * Failure of a link to a remote party (processing server, CA, cashier transport).
 */
public class TransportException extends CommonException {

    public TransportException(ErrorCode code) {
        super(code);
    }

    public TransportException(ErrorCode code, String message) {
        super(code, message);
    }
}
