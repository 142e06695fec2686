/*
 * Reads a magnetic stripe card. The constructor resets the stripe reader, and run reads all three
 * tracks once and turns each into text up to its first zero byte. Unless skipParsing is set, run
 * also derives the card number, expiry, service code, chip flag and per-track error values. When a
 * swipe is read, the reader is closed before the card info goes to the dispatcher; a cancel result
 * goes to the listener instead.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.text.TextUtils;

import com.dorvovan.common.Logger2;
import com.dorvovan.common.ByteUtils2;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

class MagSlot implements CardSlot {

    private final CardInfo2 cardInfo;
    private final SearchCallback dispatcher;
    /**
     * Static, so each new MagSlot sets the value that run() reads for every instance.
     */
    private static Boolean skipParsing;
    private final SlotListener listener;

    MagSlot(SearchCallback dispatcher, SlotListener searchListener, boolean skipParsing) {
        listener = searchListener;
        cardInfo = new CardInfo2();
        Ddi.ddi_mag_close();
        Ddi.ddi_mag_open();
        Ddi.ddi_mag_clear();
        MagSlot.skipParsing = skipParsing;
        this.dispatcher = dispatcher;
        Logger2.debug("开启磁条卡槽寻卡");
    }

    @Override
    public void run() {
        byte[] track1 = new byte[512];
        byte[] track2 = new byte[512];
        byte[] track3 = new byte[512];
        int ddiRet = Ddi.ddi_mag_read(track1, track2, track3);
        // ddiRet packs one status byte per track: bits 0-7 for track 3, bits 8-15 for track 2,
        // bits 16-23 for track 1, and the top byte overall. For example, 0x00000104 gives track 3
        // code 4 and track 2 code 1.
        byte trackError3 = (byte) (ddiRet & 0xff);
        byte trackError2 = (byte) ((ddiRet >> 8) & 0xff);
        byte trackError1 = (byte) ((ddiRet >> 16) & 0xff);
        byte trackError = (byte) ((ddiRet >> 24) & 0xff);
        // -8 is handled as a cancel. Otherwise any ddiRet whose top byte is 0xFF (trackError -1)
        // is ignored and nothing is dispatched.
        if (ddiRet == -8) {
            if(listener != null) {
                listener.onCancel();
            }
        } else if (trackError != -1) {
            cardInfo.slotType = SlotType.SWIPE;
            int track1Len = 0;
            // Each track buffer is scanned up to its first zero byte, capped at 512; an empty
            // track leaves its field unset.
            while (track1Len < 512 && track1[track1Len] != 0) {
                track1Len++;
            }
            if (track1Len > 0) {
                byte[] ats = Arrays.copyOfRange(track1, 0, track1Len);
                cardInfo.ats = ByteUtils2.bytesToAscii(ats);
            }

            int track2Len = 0;
            while (track2Len < 512 && track2[track2Len] != 0) {
                track2Len++;
            }
            if (track2Len > 0) {
                byte[] cardNo = Arrays.copyOfRange(track2, 0, track2Len);
                cardInfo.cardNo = ByteUtils2.bytesToAscii(cardNo);
            }

            int track3Len = 0;
            while (track3Len < 512 && track3[track3Len] != 0) {
                track3Len++;
            }
            if (track3Len > 0) {
                byte[] expiry = Arrays.copyOfRange(track3, 0, track3Len);
                cardInfo.expiry = ByteUtils2.bytesToAscii(expiry);
            }
            if (!skipParsing) {
                int iPos = 0;
                // The number is the cardNo text before the first '=' or, failing that, before the
                // first 'D' in either case. The separator must not be at position 0, and the text
                // must be longer than 13 characters. For example, 1234567890123456=... gives
                // 1234567890123456.
                if (cardInfo.getCardNo() != null
                        && cardInfo.getCardNo().length() > 13) {
                    iPos = cardInfo.getCardNo().indexOf("=");
                    if (iPos > 0 || (iPos = cardInfo.getCardNo().toUpperCase().indexOf("D")) > 0) {
                        cardInfo.uid = cardInfo.getCardNo().substring(0, iPos);
                    }
                }
                if (!TextUtils.isEmpty(cardInfo.getCardNo())) {
                    cardInfo.track2 = TrackParser.getExpiryDate(cardInfo.getCardNo());
                    cardInfo.track3 = TrackParser.getServiceCode(cardInfo.getCardNo());
                    cardInfo.active = TrackParser.isChipCard(cardInfo.getCardNo());
                } else {
                    // Without cardNo text, only the chip flag is derived, and it comes from the
                    // expiry text.
                    if (!TextUtils.isEmpty(cardInfo.getExpiry())) {
                        cardInfo.active = TrackParser.isChipCard(cardInfo.getExpiry());
                    }
                }


                // Each track code maps to a TrackError: 0 leaves the field null, 1 is read, 3
                // parity, 4 LRC, 5 no stripe, and 2 or any other code is OTHER_ERROR. keyC, keyB
                // and keyA hold tracks 3, 2 and 1.
                switch (trackError3) {
                    case 0:
                        break;
                    case 1:
                        cardInfo.keyC = TrackError.READ_ERROR;
                        break;
                    case 2:
                    default:
                        cardInfo.keyC = TrackError.OTHER_ERROR;
                        break;
                    case 3:
                        cardInfo.keyC = TrackError.PARITY_ERROR;
                        break;
                    case 4:
                        cardInfo.keyC = TrackError.LRC_ERROR;
                        break;
                    case 5:
                        cardInfo.keyC = TrackError.NO_STRIPE;
                        break;
                }
                switch (trackError2) {
                    case 0:
                        break;
                    case 1:
                        cardInfo.keyB = TrackError.READ_ERROR;
                        break;
                    case 2:
                    default:
                        cardInfo.keyB = TrackError.OTHER_ERROR;
                        break;
                    case 3:
                        cardInfo.keyB = TrackError.PARITY_ERROR;
                        break;
                    case 4:
                        cardInfo.keyB = TrackError.LRC_ERROR;
                        break;
                    case 5:
                        cardInfo.keyB = TrackError.NO_STRIPE;
                        break;
                }
                switch (trackError1) {
                    case 0:
                        break;
                    case 1:
                        cardInfo.keyA = TrackError.READ_ERROR;
                        break;
                    case 2:
                    default:
                        cardInfo.keyA = TrackError.OTHER_ERROR;
                        break;
                    case 3:
                        cardInfo.keyA = TrackError.PARITY_ERROR;
                        break;
                    case 4:
                        cardInfo.keyA = TrackError.LRC_ERROR;
                        break;
                    case 5:
                        cardInfo.keyA = TrackError.NO_STRIPE;
                        break;
                }
            }

            // Any recorded track error turns the result code into -5999. With skipParsing set no
            // error is recorded, so the code stays 0.
            int err = 0;
            if (cardInfo.getKeyA() != null || cardInfo.getKeyB() != null
                    || cardInfo.getKeyC() != null) {//验证错误

                err = -5999;
            }
            // The reader is closed before dispatching; only the constructor opens it again.
            close();
            dispatcher.onResult(this, new SearchResult(err, cardInfo, listener));
        }
    }

    @Override
    public void close() {
        Logger2.debug("磁条卡槽关闭");
        Ddi.ddi_mag_clear();
        Ddi.ddi_mag_close();
    }
}
