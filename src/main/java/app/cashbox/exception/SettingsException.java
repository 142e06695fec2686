package app.cashbox.exception;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;

/**
 * Settings or stored values that do not hold what the operation needs.
 */
public class SettingsException extends CommonException {

    public SettingsException(ErrorCode code) {
        super(code);
    }
}
