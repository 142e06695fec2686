/*
 * Receives card-search events: a card still pending, a status with card data, or a cancel.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public interface SlotListener {
    void onCardPending();
    void onResult(int status, CardInfo2 info);
    void onCancel();
}
