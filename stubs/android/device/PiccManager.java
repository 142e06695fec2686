// Stand-in for the i9100 firmware's contactless reader (android.device.PiccManager, a framework
// class of the device, not in the tree, not served by a registry). The field holds the card put in
// through tap(): an ISO 14443-4 type A card given by UID, SAK, ATQA, ATS and an APDU handler
// (command in, response with SW1 SW2 out). Such a card does not answer MIFARE or ID card commands.
package android.device;

import java.util.function.Function;

public class PiccManager {
    /** One polling cycle of the field, in milliseconds. */
    private static final int POLL_MS = 20;

    private static Card field;

    private boolean open;

    private static final class Card {
        final byte[] uid;
        final byte sak;
        final byte[] atqa;
        final byte[] ats;
        final Function<byte[], byte[]> apdu;

        Card(byte[] uid, byte sak, byte[] atqa, byte[] ats, Function<byte[], byte[]> apdu) {
            this.uid = uid;
            this.sak = sak;
            this.atqa = atqa;
            this.ats = ats;
            this.apdu = apdu;
        }
    }

    // ---- the world around the reader ----

    public static synchronized void tap(byte[] uid, byte sak, byte[] atqa, byte[] ats,
                                        Function<byte[], byte[]> card) {
        field = new Card(uid.clone(), sak, atqa.clone(), ats.clone(), card);
    }

    public static synchronized void takeAway() {
        field = null;
    }

    private static synchronized Card card() {
        return field;
    }

    // ---- the reader ----

    public int open() {
        open = true;
        return 0;
    }

    public int close() {
        open = false;
        return 0;
    }

    /**
     * Polls the field once: the ATQA length with mode[0] 'A' when a card answers, else -1 (also
     * while the reader is closed).
     */
    public int request(byte[] mode, byte[] atqa) {
        Card card = open ? card() : null;
        if (card == null) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return -1;
        }
        mode[0] = 'A';
        System.arraycopy(card.atqa, 0, atqa, 0, card.atqa.length);
        return card.atqa.length;
    }

    /**
     * Anticollision and select: the UID length, with the UID in sn and the SAK in sak[0].
     */
    public int antisel(byte[] sn, byte[] sak) {
        Card card = card();
        if (card == null) {
            return -1;
        }
        System.arraycopy(card.uid, 0, sn, 0, card.uid.length);
        sak[0] = card.sak;
        return card.uid.length;
    }

    /**
     * Activates the card (RATS); the ATS length.
     */
    public int activateEx(byte[] atr) {
        Card card = card();
        if (card == null) {
            return -1;
        }
        System.arraycopy(card.ats, 0, atr, 0, card.ats.length);
        return card.ats.length;
    }

    /**
     * Sends the APDU to the card in the field; the response data length in out (without the
     * status word), SW1 SW2 in sw; -1 when no card answers.
     */
    public int apduTransmit(byte[] command, int len, byte[] out, byte[] sw) {
        Card card = card();
        if (card == null || !open) {
            return -1;
        }
        byte[] apdu = new byte[len];
        System.arraycopy(command, 0, apdu, 0, len);
        byte[] response = card.apdu.apply(apdu);
        if (response == null || response.length < 2 || response.length - 2 > out.length) {
            return -1;
        }
        System.arraycopy(response, 0, out, 0, response.length - 2);
        sw[0] = response[response.length - 2];
        sw[1] = response[response.length - 1];
        return response.length - 2;
    }

    public int deactivate(byte mode) {
        return 0;
    }

    public int idcard_init() {
        return -1;
    }

    public int idcard_apduTransmit(byte[] command, int len, byte[] out) {
        return -1;
    }

    public int m1_keyAuth(int keyType, int blkNo, int keyLen, byte[] key, int uidLen, byte[] uid) {
        return -1;
    }

    public int m1_readBlock(int blkNo, byte[] blkValue) {
        return -1;
    }

    public int m1_writeBlock(int blkNo, int len, byte[] blkValue) {
        return -1;
    }

    public int m1_init(int blkNo, int value) {
        return -1;
    }

    public int m1_amount(int blkNo) {
        return -1;
    }

    public int m1_restore(int blkNo) {
        return -1;
    }

    public int m1_transfer(int blkNo) {
        return -1;
    }

    public int m1_increment(int blkNo, int value) {
        return -1;
    }

    public int m1_decrement(int blkNo, int value) {
        return -1;
    }
}
