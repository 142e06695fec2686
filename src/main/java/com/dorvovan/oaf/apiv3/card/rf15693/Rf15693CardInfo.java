/*
 * Holds card information as a mutable holder: an info flag, the UID bytes, dsfid, afi, total block
 * count, single block size and IC reference. Setters store values as given with no checks, and
 * toString prints them one per line. The int fields default to 0 and cardUid to null until set.
 */
package com.dorvovan.oaf.apiv3.card.rf15693;

import java.util.Arrays;

public class Rf15693CardInfo {
    private byte infoFlag;
    /**
     * setCardUid keeps the caller's array without copying it, and getCardUid returns that same
     * array. A change made through either reference shows up in the other.
     */
    private byte[] cardUid;
    private byte dsfid;
    private byte afi;
    private int totalBlockNum;
    private int singleBlockSize;
    private byte icReference;

    public byte getInfoFlag() {
        return infoFlag;
    }

    public void setInfoFlag(byte infoFlag) {
        this.infoFlag = infoFlag;
    }

    public byte[] getCardUid() {
        return cardUid;
    }

    public void setCardUid(byte[] id) {
        this.cardUid = id;
    }

    public byte getDsfid() {
        return dsfid;
    }

    public void setDsfid(byte dsfid) {
        this.dsfid = dsfid;
    }

    public byte getAfi() {
        return afi;
    }

    public void setAfi(byte afi) {
        this.afi = afi;
    }

    public int getTotalBlockNum() {
        return totalBlockNum;
    }

    public void setTotalBlockNum(int totalBlockNum) {
        this.totalBlockNum = totalBlockNum;
    }

    public int getSingleBlockSize() {
        return singleBlockSize;
    }

    public void setSingleBlockSize(int singleBlockSize) {
        this.singleBlockSize = singleBlockSize;
    }

    public byte getIcReference() {
        return icReference;
    }

    public void setIcReference(byte icReference) {
        this.icReference = icReference;
    }

    @Override
    public String toString() {
        // Masking with 0xFF prints each byte field unsigned, so (byte)0xE0 shows as "e0" rather
        // than "ffffffe0". Arrays.toString prints the UID as signed decimals, or "null" if it is
        // unset.
        return "infoFlag:" + Integer.toHexString(this.infoFlag & 0xFF) +
                "\ncardUid:" + Arrays.toString(this.cardUid) +
                "\ndsfid:" + Integer.toHexString(this.dsfid & 0xFF) +
                "\nafi:" + Integer.toHexString(this.afi & 0xFF) +
                "\ntotalBlockNum:" + this.totalBlockNum +
                "\nsingleBlockSize:" + this.singleBlockSize +
                "\nicReference:" + Integer.toHexString(this.icReference & 0xFF);
    }
}
