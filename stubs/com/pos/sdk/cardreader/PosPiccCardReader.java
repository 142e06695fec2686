// Stand-in for the P2000L contactless reader: a field that holds at most one card.
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;
import java.util.function.Function;

/**
 * detect gives 0 when a card is in the field of the open reader and activates it; transmitApdu
 * then gives 0 with the response data and status words apart.
 */
public class PosPiccCardReader {
    private Function<byte[], byte[]> card;
    private boolean open;
    private boolean active;

    public synchronized void tap(Function<byte[], byte[]> card) {
        this.card = card;
        active = false;
    }

    public synchronized void takeAway() {
        card = null;
        active = false;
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
        active = false;
        return wasOpen ? 0 : -1;
    }

    public synchronized int detect() {
        active = open && card != null;
        return active ? 0 : -1;
    }

    public synchronized int transmitApdu(byte[] apdu, PosByteArray rep, PosByteArray sw) {
        if (!active) {
            return -1;
        }
        return split(card.apply(apdu), rep, sw);
    }

    static int split(byte[] response, PosByteArray rep, PosByteArray sw) {
        if (response == null || response.length < 2) {
            return -1;
        }
        rep.set(Arrays.copyOf(response, response.length - 2));
        sw.set(PosIccCardReader.tail(response, 2));
        return 0;
    }
}
