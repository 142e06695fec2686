package com.mf.mpos.pub.result;

import com.dorvafen.messaging.HexStream;

/**
 * The card read of a transaction: the status byte, then the card's fields as TLV under the tags
 * ReadCardParam writes them with (expiry 01, track 2 02, track 3 03, PAN 04, ...).
 */
public class CardReadResult extends TlvResult {

    public enum TlvTag {
        expData(1), track2(2), track3(3), pan(4), pansn(5), serviceCode(10), cvv(11), icData(12),
        pinBlock(13), mac(14);

        private final byte tag;

        TlvTag(int tag) {
            this.tag = (byte) tag;
        }

        public byte toByte() {
            return tag;
        }
    }

    /**
     * 0 when no card was read.
     */
    public int status;
    public long amount;
    public String pan;
    public String cardSeqNo;
    public String track2;
    public String track3;
    public String expiry;
    public String iccData;
    public String mac;
    /**
     * The encrypted track data and its KSN, filled with F when the card gave none.
     */
    public String trackData;
    public String trackKsn;
    /**
     * The reader's random for the PIN buffer, as hex; the read reply of doTransaction carries
     * none, so it stays null there.
     */
    public String random;

    public void readFrom(HexStream stream) {
        status = stream.readByte() & 0xFF;
        parseFrom(stream);
        pan = getStringByTag(TlvTag.pan);
        cardSeqNo = getHex(TlvTag.pansn.toByte());
        track2 = getHex(TlvTag.track2.toByte());
        track3 = getHex(TlvTag.track3.toByte());
        expiry = getStringByTag(TlvTag.expData);
        iccData = getHex(TlvTag.icData.toByte());
        mac = getHex(TlvTag.mac.toByte());
    }

    public boolean isSuccess() {
        return status != 0;
    }

    public String getIcData() {
        return iccData;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
