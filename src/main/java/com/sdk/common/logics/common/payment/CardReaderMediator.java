/*
 * Callback for reporting a card reader failure by its error code string.
 */
package com.sdk.common.logics.common.payment;

public interface CardReaderMediator {
    void onCardReaderError(final String errorCode);
}
