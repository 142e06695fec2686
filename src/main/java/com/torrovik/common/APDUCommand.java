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
}
