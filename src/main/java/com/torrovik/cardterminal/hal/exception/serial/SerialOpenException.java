/*
 * Exception for a serial port that fails to open; it carries an ErrorCode and defaults to
 * SERIAL_CANNOT_OPEN when none is given.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.CommonException;

public class SerialOpenException extends CommonException {
    public SerialOpenException(ErrorCode error) {
        super(error);
    }

    public SerialOpenException() {
        this(BaseSerial.SerialErrors.SERIAL_CANNOT_OPEN);
    }
}
