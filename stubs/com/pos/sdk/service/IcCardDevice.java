// Stand-in for the contact chip-card reader of the terminal's device service.
package com.pos.sdk.service;

import com.pos.sdk.iccard.IcCard;

/**
 * The slot holds at most one card. reset powers it and returns its ATR; transceive needs a powered
 * card and returns null otherwise.
 */
public class IcCardDevice extends IcCard.IcCardStub {
    private SmartCard card;
    private boolean powered;

    public synchronized void insert(SmartCard card) {
        this.card = card;
        this.powered = false;
    }

    public synchronized void remove() {
        this.card = null;
        this.powered = false;
    }

    public synchronized boolean isPowered() {
        return powered;
    }

    @Override
    public synchronized void powerOff() {
        powered = false;
    }

    @Override
    public synchronized byte[] reset() {
        if (card == null) {
            return null;
        }
        powered = true;
        return card.getAtr();
    }

    @Override
    public synchronized byte[] transceive(byte[] data) {
        if (card == null || !powered) {
            return null;
        }
        return card.process(data);
    }

    @Override
    public synchronized boolean isInserted() {
        return card != null;
    }

    @Override
    public synchronized boolean setPowerMode(byte mode) {
        return card != null;
    }
}
