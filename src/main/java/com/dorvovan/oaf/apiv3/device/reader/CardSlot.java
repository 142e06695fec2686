/*
 * Contract shared by card slots: run checks for a card, close releases the slot's hardware.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public interface CardSlot {
    void run();

    void close();
}
