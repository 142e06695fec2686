/*
 * Exception for failed serial reads that carries an ErrorCode; the no-argument constructor uses
 * SERIAL_READ_WRITE_ERROR, the same default as the write exception.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.CommonException;

public class SerialDataReadException extends CommonException {
    public SerialDataReadException(ErrorCode error) {
        super(error);
    }

    public SerialDataReadException() {
        this(BaseSerial.SerialErrors.SERIAL_READ_WRITE_ERROR);
    }
}
