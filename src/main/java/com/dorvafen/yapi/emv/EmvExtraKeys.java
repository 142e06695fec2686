/*
 * Declares two string constants named as keys for an error code and a goto code.
 */
package com.dorvafen.yapi.emv;

public interface EmvExtraKeys {
    String ERROR_CODE_KEY = "EMV ERROR CODE";

    String GOTO_CODE_KEY = "EMV_GOTO_CODE";
}
