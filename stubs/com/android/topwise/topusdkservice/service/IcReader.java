// Stand-in for the terminal vendor's contact chip reader (not served by any registry): a slot that
// holds a card put in with insert(); reset powers the card and gives its ATR, apduComm passes the
// command to the card.
package com.android.topwise.topusdkservice.service;

import com.topwise.cloudpos.aidl.iccard.AidlICCard;

public class IcReader extends AidlICCard.Stub {
    private boolean opened;
    private boolean powered;
    private EmvCard card;

    public synchronized void insert(EmvCard card) {
        this.card = card;
        powered = false;
    }

    public synchronized void remove() {
        card = null;
        powered = false;
    }

    @Override
    public synchronized boolean open() {
        opened = true;
        return true;
    }

    @Override
    public synchronized boolean close() {
        opened = false;
        powered = false;
        return true;
    }

    @Override
    public synchronized boolean isExist() {
        return opened && card != null;
    }

    @Override
    public synchronized byte[] reset(int mode) {
        if (!opened || card == null) return null;
        powered = true;
        return card.powerOn();
    }

    @Override
    public synchronized byte[] apduComm(byte[] apdu) {
        if (!powered || card == null) return null;
        return card.process(apdu);
    }
}
