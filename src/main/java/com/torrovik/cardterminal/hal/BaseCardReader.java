/*
 * Contract for a reader of magnetic, contact and contactless cards. enable chooses which
 * interfaces are active, and the boolean queries report card events or presence. resetICC,
 * exchangeAPDU and powerOffCard work on the chip card. Nested AtrData and MagneticCardInfo are
 * fixed-size buffers that implementations fill.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;

import java.util.Arrays;

public interface BaseCardReader {

    int STATUS_SUCCESS = 0;
    int STATUS_ERROR = 1;
    /**
     * Parsed from the error enum's code string when the interface initializes. A non-numeric code
     * would throw NumberFormatException at that point.
     */
    int ERROR_CARD_MUTE = Integer.parseInt(CardReaderErrors.ERROR_CARD_MUTE.code());

    void enable(boolean mag, boolean cnt, boolean ctls) throws CardReaderException;

    void disable() throws CardReaderException;

    boolean magneticCardSwiped() throws CardReaderException;

    boolean cardInserted() throws CardReaderException;

    boolean ctlsCardTapped() throws CardReaderException;

    boolean cardInside() throws CardReaderException;

    void readMagneticCard(final MagneticCardInfo cardInfo) throws CardReaderException;

    int resetICC() throws CardReaderException;

    int exchangeAPDU(APDUCommand apdu) throws CardReaderException;

    void powerOffCard() throws CardReaderException;

    boolean isEnableContactlessReader(Context ctx);

    /**
     * Holds an ATR in a fixed 33-byte buffer, with length saying how many bytes are valid.
     */
    class AtrData {
        private static final int MAX_ATR_LEN = 33;
        private byte atrData[] = new byte[MAX_ATR_LEN];
        private int length;

        public byte[] getAtrData() {
            return atrData;
        }

        public int getLength() {
            return length;
        }

        /**
         * The length is not checked against the 33-byte buffer; keeping it within range is up to
         * the caller.
         */
        public void setLength(int len) {
            length = len;
        }
    }

    /**
     * Fixed buffers of 120, 40 and 180 bytes for tracks 1 to 3. The getters return the live
     * arrays.
     */
    class MagneticCardInfo {

        public byte[] getTrack1() {
            return track1;
        }

        public byte[] getTrack2() {
            return track2;
        }

        public byte[] getTrack3() {
            return track3;
        }

        private static final int MAX_TRACK1 = 120;
        private static final int MAX_TRACK2 = 40;
        private static final int MAX_TRACK3 = 180;

        private byte track1[] = new byte[MAX_TRACK1];
        private byte track2[] = new byte[MAX_TRACK2];
        private byte track3[] = new byte[MAX_TRACK3];

        public MagneticCardInfo() {
            clear();
        }

        /**
         * Copies into the existing buffer from index 0. Longer input is truncated, so a 150-byte
         * track keeps its first 120 bytes. Shorter input leaves any older bytes past its length in
         * place, so call clear before reuse. A null argument throws on data.length. The same rules
         * apply to tracks 2 and 3.
         */
        public void setTrack1(byte [] data){
            if(data.length<=MAX_TRACK1)
                System.arraycopy(data, 0, track1, 0, data.length);
            else System.arraycopy(data, 0, track1, 0, track1.length);
        }

        public void setTrack2(byte [] data){
            if(data.length<=MAX_TRACK2)
                System.arraycopy(data, 0, track2, 0, data.length);
            else System.arraycopy(data, 0, track2, 0, track2.length);
        }

        public void setTrack3(byte [] data){
            if(data.length<=MAX_TRACK3)
                System.arraycopy(data, 0, track3, 0, data.length);
            else System.arraycopy(data, 0, track3, 0, track3.length);
        }

        /**
         * Replaces the arrays rather than zeroing them, so arrays already returned by the getters
         * keep their old contents.
         */
        public void clear(){
            track1 = new byte[MAX_TRACK1];
            track2 = new byte[MAX_TRACK2];
            track3 = new byte[MAX_TRACK3];
        }

        /**
         * Prints the raw track bytes as decimal lists, including the zero padding.
         */
        @Override
        public String toString() {
            return "BaseCardReader.MagneticCardInfo(" +
                    "track1=" + Arrays.toString(getTrack1()) +
                    ", track2=" + Arrays.toString(getTrack2()) +
                    ", track3=" + Arrays.toString(getTrack3()) +
                    ")";
        }
    }

    void logApdu(APDUCommand commandAPDU, boolean enable);
}
