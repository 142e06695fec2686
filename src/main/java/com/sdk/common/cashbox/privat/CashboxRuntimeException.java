/*
 * Unchecked exception whose text is passed through as the standard exception message.
 */
package com.sdk.common.cashbox.privat;

public class CashboxRuntimeException extends RuntimeException {

    public CashboxRuntimeException(String errorMessage) {
        super(errorMessage);
    }
}
