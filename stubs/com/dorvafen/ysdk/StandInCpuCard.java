// Stand-in for the CPU card handler of the vendor's device service (package com.dorvafen.ysdk):
// powers the card in its reader and passes APDUs to it. The APDU travels in CPUCardInfo as the
// terminal fills it: cardType CLA, cardStatus INS, keyIndex P1, algorithm P2, timeout Lc,
// maxLength Le, data the command data; the answer comes back in response with its length, and
// the status words in mode (SW1) and slot (SW2).
package com.dorvafen.ysdk;

import com.dorvafen.yapi.card.cpu.CPUCardHandler;
import com.dorvafen.yapi.card.cpu.CPUCardInfo;

import java.util.Arrays;

public class StandInCpuCard extends CPUCardHandler.Stub {
    private final StandInIccReader reader;
    private ChipCard powered;

    StandInCpuCard(StandInIccReader reader) {
        this.reader = reader;
    }

    /**
     * Powers the card: the ATR is copied into data, its length returned (0: no card).
     */
    @Override
    public synchronized int readCardData(byte[] data) {
        ChipCard card = reader.getCard();
        if (card == null) return 0;
        byte[] atr = card.powerOn();
        powered = card;
        System.arraycopy(atr, 0, data, 0, Math.min(atr.length, data.length));
        return atr.length;
    }

    @Override
    public synchronized void powerOff() {
        powered = null;
    }

    @Override
    public synchronized int transceive(CPUCardInfo apdu) {
        if (powered == null || powered != reader.getCard()) return -1;
        byte[] answer = powered.exchange(apdu.getCardType(), apdu.getCardStatus(), apdu.getKeyIndex(),
                apdu.getAlgorithm(), Arrays.copyOf(apdu.getData(), apdu.getTimeout()));
        int length = answer.length - 2;
        System.arraycopy(answer, 0, apdu.getResponse(), 0, length);
        apdu.setLength(length);
        apdu.setMode(answer[length]);
        apdu.setSlot(answer[length + 1]);
        return 0;
    }

    @Override
    public synchronized boolean isCardPresent() {
        return reader.getCard() != null;
    }

    @Override
    public synchronized boolean isReady() {
        return powered != null;
    }

    @Override
    public int exchangeApdu(byte[] input, byte[] output, int len) {
        throw new UnsupportedOperationException("exchangeApdu");
    }
}
