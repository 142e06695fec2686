// Stand-in for a chip card reader of the vendor's device service (package com.dorvafen.ysdk):
// slot 1 contact, slot 7 contactless. A card is put in with insert (or held to it) and taken out
// with remove; a search in progress hears of the card as the device reports it.
package com.dorvafen.ysdk;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.yapi.device.reader.icc.OnSearchIccCardListener;

public class StandInIccReader extends IccCardReader.IccCardReaderStub {
    static final String CPU_CARD = "CPUCARD";

    private final int slot;
    private ChipCard card;
    private OnSearchIccCardListener searchListener;

    public StandInIccReader(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    synchronized ChipCard getCard() {
        return card;
    }

    public void insert(ChipCard card) throws RemoteException {
        OnSearchIccCardListener listener;
        synchronized (this) {
            this.card = card;
            listener = searchListener;
            searchListener = null;
        }
        if (listener != null) report(listener);
    }

    public synchronized void remove() {
        card = null;
    }

    @Override
    public void searchCard(OnSearchIccCardListener listener, int timeout, String[] cardTypes) throws RemoteException {
        boolean present;
        synchronized (this) {
            boolean wanted = false;
            for (String type : cardTypes) wanted |= CPU_CARD.equals(type);
            if (!wanted) return;
            present = card != null;
            if (!present) searchListener = listener;
        }
        if (present) report(listener);
    }

    private static void report(OnSearchIccCardListener listener) throws RemoteException {
        Bundle info = new Bundle();
        info.putString("CardType", CPU_CARD);
        listener.onSearchResult(0, info);
    }

    @Override
    public synchronized void stopSearch() {
        searchListener = null;
    }

    @Override
    public synchronized boolean isCardExists() {
        return card != null;
    }
}
