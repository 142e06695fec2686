/*
 * Exception for failed serial writes that carries an ErrorCode; the no-argument constructor uses
 * SERIAL_READ_WRITE_ERROR, the same default as the read exception.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.CommonException;

public class SerialDataWriteException extends CommonException {
    public SerialDataWriteException(ErrorCode error) {
        super(error);
    }

    public SerialDataWriteException() {
        this(BaseSerial.SerialErrors.SERIAL_READ_WRITE_ERROR);
    }
}
