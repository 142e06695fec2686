/*
 * Wraps a PrinterErrors value in a CommonException with message key PRINT_MSG_ERROR_ plus the
 * constant's name.
 */
package com.torrovik.cardterminal.hal.exception.printer;

import com.torrovik.common.CommonException;

/**
 * Excepcion derivada de PRINTER.
 */
public class PrintException extends CommonException{
    public PrintException(PrinterErrors error) {
        super(error, "PRINT_MSG_ERROR_" + error.name());
    }
}
