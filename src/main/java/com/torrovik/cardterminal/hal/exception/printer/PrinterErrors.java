/*
 * Printer error codes for paper out, overheating and a broken printer, all reported under the
 * printer module.
 */
package com.torrovik.cardterminal.hal.exception.printer;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public enum PrinterErrors implements ErrorCode {
    ERROR_PRN_PAPEROUT(0x3),
    ERROR_PRN_OVERHEAT(0x5),
    ERROR_PRINTER_IS_BROKEN(0x7),
    ;

    private final int code;

    PrinterErrors(int code) {
        this.code = code;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_PRINTER;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public String code() {
        // ERROR_PRN_OVERHEAT, for instance, gives the printer module value times 1000 plus 5, as a
        // decimal string.
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}
