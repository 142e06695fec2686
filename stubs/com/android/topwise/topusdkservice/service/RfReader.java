// Stand-in for the terminal vendor's contactless reader (not served by any registry): a field in
// which a card is held with tap() until takeAway(); the card type reported is ISO 14443 type A (0).
package com.android.topwise.topusdkservice.service;

import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;

public class RfReader extends AidlRFCard.Stub {
    public static final int TYPE_A = 0;

    private boolean opened;
    private boolean activated;
    private EmvCard card;

    public synchronized void tap(EmvCard card) {
        this.card = card;
        activated = false;
    }

    public synchronized void takeAway() {
        card = null;
        activated = false;
    }

    @Override
    public synchronized boolean open() {
        opened = true;
        return true;
    }

    @Override
    public synchronized boolean close() {
        opened = false;
        activated = false;
        return true;
    }

    @Override
    public synchronized boolean isExist() {
        return opened && card != null;
    }

    @Override
    public synchronized int getCardType() {
        return card != null ? TYPE_A : -1;
    }

    @Override
    public synchronized byte[] reset(int cardType) {
        if (!opened || card == null || cardType != TYPE_A) return null;
        activated = true;
        return card.powerOn();
    }

    @Override
    public synchronized byte[] apduComm(byte[] apdu) {
        if (!activated || card == null) return null;
        return card.process(apdu);
    }
}
