package com.mf.mpos.pub.result;

/**
 * The card data the PIN pad keeps for the current card (PAN, sequence number, track 2, expiry)
 * and the random number it answers with; a field the reply leaves out stays null.
 */
public class IcCardData extends BaseResult {
    public byte[] panData;
    public byte[] panSeqData;
    public byte[] track2Data;
    public byte[] expiryData;
    public byte[] randomData;
}
