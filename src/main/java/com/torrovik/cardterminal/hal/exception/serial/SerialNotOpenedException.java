/*
 * Exception for using a serial port before it is open; it carries an ErrorCode and defaults to
 * SERIAL_NOT_OPENED when none is given.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.CommonException;

public class SerialNotOpenedException extends CommonException {
    public SerialNotOpenedException(ErrorCode error) {
        super(error);
    }

    public SerialNotOpenedException() {
        this(BaseSerial.SerialErrors.SERIAL_NOT_OPENED);
    }
}
