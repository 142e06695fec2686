// Stand-in for the i9100 firmware's contact card reader (android.device.IccManager, a framework
// class of the device, not in the tree, not served by a registry). The slots hold cards put in
// through insert(); a card is its ATR and an APDU handler (command in, response with SW1 SW2 out).
package android.device;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class IccManager {
    private static final Map<Integer, Card> SLOTS = new HashMap<>();

    private int slot = -1;
    private boolean active;

    private static final class Card {
        final byte[] atr;
        final Function<byte[], byte[]> apdu;

        Card(byte[] atr, Function<byte[], byte[]> apdu) {
            this.atr = atr;
            this.apdu = apdu;
        }
    }

    // ---- the world around the reader ----

    public static void insert(int slot, byte[] atr, Function<byte[], byte[]> card) {
        synchronized (SLOTS) {
            SLOTS.put(slot, new Card(atr.clone(), card));
        }
    }

    public static void remove(int slot) {
        synchronized (SLOTS) {
            SLOTS.remove(slot);
        }
    }

    // ---- the reader ----

    /**
     * Opens the slot (0 card, 1 and 2 PSAM); 0 on success.
     */
    public int open(byte slot, byte volt, byte mode) {
        if (slot < 0 || slot > 2) {
            return -1;
        }
        this.slot = slot;
        active = false;
        return 0;
    }

    /**
     * 0 when a card is in the open slot.
     */
    public int detect() {
        return card() != null ? 0 : -1;
    }

    /**
     * Powers the card; the ATR length, or -1 with no card.
     */
    public int activate(byte[] atr) {
        Card card = card();
        if (card == null) {
            active = false;
            return -1;
        }
        active = true;
        System.arraycopy(card.atr, 0, atr, 0, Math.min(card.atr.length, atr.length));
        return card.atr.length;
    }

    /**
     * Sends the APDU to the powered card; the response length (data and SW1 SW2) in out, SW1 SW2
     * also in sw; -1 when no card is powered.
     */
    public int apduTransmit(byte[] apdu, int len, byte[] out, byte[] sw) {
        Card card = card();
        if (card == null || !active) {
            active = false;
            return -1;
        }
        byte[] command = new byte[len];
        System.arraycopy(apdu, 0, command, 0, len);
        byte[] response = card.apdu.apply(command);
        if (response == null || response.length < 2 || response.length > out.length) {
            return -1;
        }
        System.arraycopy(response, 0, out, 0, response.length);
        sw[0] = response[response.length - 2];
        sw[1] = response[response.length - 1];
        return response.length;
    }

    public int deactivate() {
        active = false;
        return 0;
    }

    public int close() {
        active = false;
        slot = -1;
        return 0;
    }

    private Card card() {
        if (slot < 0) {
            return null;
        }
        synchronized (SLOTS) {
            return SLOTS.get(slot);
        }
    }
}
