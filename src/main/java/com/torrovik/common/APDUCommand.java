package com.torrovik.common;

import lombok.Getter;
import lombok.Setter;

/**
 * One APDU exchanged with a card: the header bytes, Lc/Le and the data sent, then the data, its
 * length and the status words the card returned, and how long the exchange took.
 */
@Getter
@Setter
public class APDUCommand {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private int lc;
    private int le;
    private byte[] dataIn;
    private byte[] dataOut;
    private int dataOutLen;
    private byte swa;
    private byte swb;
    private long executionTime;

    public APDUCommand() {
    }

    /**
     * The command as the card reader sends it: CLA INS P1 P2, then Lc and the data when there is
     * data, then Le. A command with data carries Le only when withLe is set (contactless readers
     * send it, the contact protocol fetches the response itself); one without data always ends
     * with Le.
     */
    public byte[] buildArrayFromCommand(boolean withLe) {
        boolean hasData = lc > 0 && dataIn != null;
        byte[] out = new byte[4 + (hasData ? 1 + lc : 0) + (withLe || !hasData ? 1 : 0)];
        out[0] = cla;
        out[1] = ins;
        out[2] = p1;
        out[3] = p2;
        int i = 4;
        if (hasData) {
            out[i++] = (byte) lc;
            System.arraycopy(dataIn, 0, out, i, lc);
            i += lc;
        }
        if (withLe || !hasData) out[i] = (byte) le;
        return out;
    }

    /**
     * Takes a card response (data, then SW1 SW2) as the command's result; a response shorter than
     * the status word leaves no result.
     */
    public void buildResponseFromArray(byte[] response) {
        if (response == null || response.length < 2) {
            dataOut = null;
            dataOutLen = 0;
            swa = 0;
            swb = 0;
            return;
        }
        dataOutLen = response.length - 2;
        dataOut = new byte[dataOutLen];
        System.arraycopy(response, 0, dataOut, 0, dataOutLen);
        swa = response[response.length - 2];
        swb = response[response.length - 1];
    }

    /**
     * True once the command holds a card response.
     */
    public boolean isValid() {
        return dataOut != null;
    }
}
