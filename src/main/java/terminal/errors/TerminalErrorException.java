/*
 * Wraps an ErrorCode in a CommonException, with an optional message and cause. Each constructor
 * forwards its arguments unchanged to the superclass.
 */
package terminal.errors;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;

public class TerminalErrorException extends CommonException {

    public TerminalErrorException(ErrorCode code) {
        super(code);
    }

    public TerminalErrorException(ErrorCode code, String message) {
        super(code, message);
    }

    public TerminalErrorException(ErrorCode code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
