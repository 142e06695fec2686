/*
 * Exception for rejected serial settings that carries an ErrorCode; the no-argument constructor
 * falls back to BaseSerial's SERIAL_INVALID_PARAMS code.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.CommonException;

public class SerialInvalidParamsException extends CommonException {
    public SerialInvalidParamsException(ErrorCode error) {
        super(error);
    }

    public SerialInvalidParamsException() {
        this(BaseSerial.SerialErrors.SERIAL_INVALID_PARAMS);
    }
}
