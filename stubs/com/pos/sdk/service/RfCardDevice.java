// Stand-in for the contactless reader of the terminal's device service.
package com.pos.sdk.service;

import com.pos.sdk.rfcard.IRFCard;

/**
 * detect activates the card in the field; transceive needs an activated card.
 */
public class RfCardDevice extends IRFCard.Stub {
    private SmartCard card;
    private String cardType;
    private boolean active;

    public synchronized void tap(SmartCard card, String cardType) {
        this.card = card;
        this.cardType = cardType;
        this.active = false;
    }

    public synchronized void takeAway() {
        card = null;
        cardType = null;
        active = false;
    }

    @Override
    public synchronized boolean detect() {
        active = card != null;
        return active;
    }

    @Override
    public synchronized String getCardType() {
        return active ? cardType : null;
    }

    @Override
    public synchronized byte[] transceive(byte[] data) {
        if (!active) {
            return null;
        }
        return card.process(data);
    }

    @Override
    public synchronized void powerOff() {
        active = false;
    }
}
