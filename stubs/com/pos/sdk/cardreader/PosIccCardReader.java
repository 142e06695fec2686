// Stand-in for the P2000L contact chip-card reader: a slot that holds at most one card.
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;
import java.util.function.Function;

/**
 * The card is an APDU handler (command in, response with SW1 SW2 out). detect gives 0 when a card
 * is in the slot; transmitApdu needs an open reader and a reset card and gives 0 on success.
 */
public class PosIccCardReader {
    private Function<byte[], byte[]> card;
    private boolean open;
    private boolean powered;

    public synchronized void insert(Function<byte[], byte[]> card) {
        this.card = card;
        powered = false;
    }

    public synchronized void remove() {
        card = null;
        powered = false;
    }

    public synchronized int open() {
        if (open) {
            return -1;
        }
        open = true;
        return 0;
    }

    public synchronized int close() {
        boolean wasOpen = open;
        open = false;
        powered = false;
        return wasOpen ? 0 : -1;
    }

    public synchronized int detect() {
        return open && card != null ? 0 : -1;
    }

    public synchronized int reset() {
        if (!open || card == null) {
            return -1;
        }
        powered = true;
        return 0;
    }

    public synchronized int transmitApdu(byte[] apdu, PosByteArray rep, PosByteArray sw) {
        if (!open || card == null || !powered) {
            return -1;
        }
        return PosPiccCardReader.split(card.apply(apdu), rep, sw);
    }

    static byte[] tail(byte[] data, int count) {
        return Arrays.copyOfRange(data, data.length - count, data.length);
    }
}
