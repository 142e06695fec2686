/*
 * Exception for an unusable serial device that carries an ErrorCode; the no-argument constructor
 * falls back to BaseSerial's SERIAL_NOT_AVAILABLE code.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.CommonException;

public class SerialHardwareException extends CommonException {
    public SerialHardwareException(ErrorCode error) {
        super(error);
    }

    public SerialHardwareException() {
        this(BaseSerial.SerialErrors.SERIAL_NOT_AVAILABLE);
    }
}
