/*
 * Exception for a serial operation that runs out of time; it carries an ErrorCode and defaults to
 * SERIAL_TIMEOUT when none is given.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.CommonException;

public class SerialTimeoutException extends CommonException {
    public SerialTimeoutException(ErrorCode error) {
        super(error);
    }

    public SerialTimeoutException() {
        this(BaseSerial.SerialErrors.SERIAL_TIMEOUT);
    }
}
