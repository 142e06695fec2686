/*
 * Checked exception that keeps its error description in its own field; the text is not passed to
 * the Exception message.
 */
package com.sdk.common.cashbox.privat;

public class CashboxException extends Exception {

    private final String errorDescription;

    public CashboxException(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
