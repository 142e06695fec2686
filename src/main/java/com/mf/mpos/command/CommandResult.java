package com.mf.mpos.command;

/**
 * What a CommandController read hands back (and to CommandListener.onCardRead): the card's fields
 * as the reader gave them, the PIN buffer and the KSN. status is 0 for a swipe, 1 for a chip and
 * 3 for a contactless read, -1 when the reader's status was not recognised; a field a read did not
 * reach stays null.
 */
public class CommandResult {
    public int status;
    public byte[] emvData;
    public byte[] expiry;
    public byte[] serialNo;
    public byte[] cardNo;
    public byte[] track2;
    public byte[] track3;
    public byte[] random;
    public byte[] mac;
    public byte[] psamNo;
    public byte[] pinBlock;
    public String ksn;
    /**
     * The code of the EMV process's outcome (encryptData).
     */
    public byte verifyResult;
}
