/*
 * Adapts the ReadCardOptV2 card service to BaseCardReader. enable() builds a card-type bit mask
 * and starts a card check, and the service then reports found cards through checkCardCallback.
 * That callback records the kind of card in three atomic flags and lastCardType, and stores swiped
 * track data in a shared MagneticCardInfo. Callers poll magneticCardSwiped(), cardInserted() or
 * ctlsCardTapped(), then call readMagneticCard() or exchangeAPDU(); exchangeAPDU() routes the APDU
 * by lastCardType. disable() makes no service call unless an enable() succeeded.
 */
package com.torrovik.cardterminal.hal.p2;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.APDUFormatter;
import com.torrovik.utils.logger.Logger;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import app.util.codec.ByteUtils2;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardReader implements BaseCardReader {

    private static final String TAG = "com.torrovik.cardterminal.hal.p2.CardReader";

    private ReadCardOptV2 readCardOptV2;

    /**
     * Set only after checkCard returns without error, so disable() can skip the service calls when
     * no check was started.
     */
    private boolean activated = false;
    private boolean enableMagnetic;
    private boolean enableICC;
    private boolean enableCTLS;
    /**
     * Bit mask of the card types requested by the last enable(); disable() passes it back to the
     * service.
     */
    private int cardType = 0;
    /**
     * Card type reported by the latest detection callback. exchangeAPDU sends to this type and
     * uses it to decide whether the response ends in a status word.
     */
    private int lastCardType = 0;
    /**
     * Static, so one track store is shared by every CardReader instance. findMagCard fills it and
     * readMagneticCard empties it.
     */
    private static MagneticCardInfo magneticCardInfo = new MagneticCardInfo();

    /**
     * These flags are written from the service's callback and read by the polling methods, hence
     * atomic.
     */
    private AtomicBoolean checkMagnetic = new AtomicBoolean(false);
    private AtomicBoolean checkICC = new AtomicBoolean(false);
    private AtomicBoolean checkCTLS = new AtomicBoolean(false);

    public CardReader (ReadCardOptV2 readCardOptV2) {
        this.readCardOptV2 = readCardOptV2;
    }

    private final CheckCardCallbackV2 checkCardCallback = new CheckCardCallbackV2.Stub() {
        @Override
        public void findMagCard(Bundle info) throws RemoteException {

            int t1Code = info.getInt("track1ErrorCode", 0); //0 means success
            int t2Code = info.getInt("track2ErrorCode", 0);
            int t3Code = info.getInt("track3ErrorCode", 0);

            // A missing track becomes an empty string, so getBytes() below never sees null.
            String t1 = info.getString("TRACK1") == null ? "" : info.getString("TRACK1");
            String t2 = info.getString("TRACK2") == null ? "" : info.getString("TRACK2");
            String t3 = info.getString("TRACK3") == null ? "" : info.getString("TRACK3");

            // A track with a nonzero error code is not written, so the store keeps whatever it
            // held for that track before.
            if (t1Code == 0) magneticCardInfo.setTrack1(t1.getBytes());
            if (t2Code == 0) magneticCardInfo.setTrack2(t2.getBytes());
            if (t3Code == 0) magneticCardInfo.setTrack3(t3.getBytes());

            lastCardType = info.getInt("cardType");
            checkMagnetic.set(true);
        }

        @Override
        public void findICCard(String atr) throws RemoteException {
        }

        @Override
        public void findRFCard(String uuid) throws RemoteException {
        }

        @Override
        public void onError(int i, String s) throws RemoteException {
        }

        @Override
        public void findICCardEx(Bundle info) throws RemoteException {
            lastCardType = info.getInt("cardType");
            checkICC.set(true);
        }

        @Override
        public void findRFCardEx(Bundle info) throws RemoteException {
            checkCTLS.set(true);
            lastCardType = info.getInt("cardType");
        }

        @Override
        public void onErrorEx(Bundle info) throws RemoteException {
            // Errors are only logged and leave the three flags and lastCardType unchanged.
            int code =  info.getInt("code");
            String desc = info.getString("message");
            String errorMessage = "onError:" + desc + " -- " + code;

            Logger.instance().e(TAG, errorMessage);
        }
    };


    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException {
        Logger.instance().d(TAG, "enable:" + enableMagnetic + ", " + enableICC + ", " + enableCTLS);
        this.enableMagnetic = enableMagnetic;
        this.enableICC = enableICC;
        this.enableCTLS = enableCTLS;

        // Example: magnetic and contactless on with ICC off gives MAGNETIC | NFC; with all three
        // off the mask stays 0.
        cardType = 0;
        if (enableMagnetic) cardType = AidlConstants.CardType.MAGNETIC.getValue();
        if (enableICC) cardType |= AidlConstants.CardType.IC.getValue();
        if (enableCTLS) cardType |= AidlConstants.CardType.NFC.getValue();

        // Flags left from an earlier card are cleared before the new check starts, so a poll does
        // not report a card that was already handled.
        checkMagnetic.set(false);
        checkICC.set(false);
        checkCTLS.set(false);

        try {
            // Results arrive later through checkCardCallback rather than as a return value.
            readCardOptV2.checkCard(cardType, checkCardCallback, 120);
        } catch (RemoteException e) {
            Logger.instance().e(TAG, "Error enable: " + Log.getStackTraceString(e));
            // On failure, activated stays false and the caller gets a CardReaderException.
            throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_OPEN);
        }

        activated = true;
    }

    @Override
    public void disable() throws CardReaderException {
        Logger.instance().d(TAG, "disable");
        if (!activated) return;

        try {
            readCardOptV2.l(cardType);

            readCardOptV2.l();
            // Cleared only when both service calls return normally; if either throws, activated
            // stays true and a later disable() tries again.
            activated = false;
        } catch (RemoteException e) {
            Logger.instance().e(TAG, "Error enable: " + Log.getStackTraceString(e));
            throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_CLOSE);
        }
    }

    @Override
    public boolean isEnableContactlessReader(Context applicationContext) {
        // Reports contactless support without consulting the context or the device.
        return true;
    }

    @Override
    public void readMagneticCard(MagneticCardInfo info) {
        // Copies the stored tracks into the caller's object, then clears the shared store so each
        // swipe is handed out once; checkMagnetic is not reset here.
        info.setTrack1(magneticCardInfo.getTrack1());
        info.setTrack2(magneticCardInfo.getTrack2());
        info.setTrack3(magneticCardInfo.getTrack3());
        magneticCardInfo.clear();
    }

    @Override
    public boolean magneticCardSwiped() {
        return checkMagnetic.get();
    }

    @Override
    public int resetICC() {
        // Returns 0 without touching the card; ICC readiness is signalled only by findICCardEx
        // setting checkICC.
        return 0;
    }

    @Override
    public boolean ctlsCardTapped() {
        return checkCTLS.get();
    }

    @Override
    public void powerOffCard() {

    }

    @Override
    public boolean cardInserted() {
        return checkICC.get();
    }

    @Override
    public boolean cardInside() {
        // An inserted chip card counts as inside, so this follows the same checkICC flag.
        return cardInserted();
    }

    @Override
    public void logApdu(APDUCommand cmd, boolean isIsdp) {
        Logger.instance().d(TAG, cmd, new APDUFormatter(isIsdp));
    }


    @Override
    public int exchangeAPDU(APDUCommand cmd) {

        // The current contact-card flag is passed along when the command frame is built.
        byte[] sendBuff =  cmd.buildArrayFromCommand(checkICC.get());
        // Fixed 2048-byte receive buffer; transmitApdu's return value tells how many leading bytes
        // hold the response.
        byte[] respBuff = new byte[2048];

        try {
            Logger.instance().d(TAG, "send:" + ByteUtils2.toHex(sendBuff));

            int result = readCardOptV2.transmitApdu(lastCardType, sendBuff, respBuff);
            // A negative result, like a RemoteException, returns 1; 0 is returned only after the
            // command's output fields have been set.
            if (result < 0) {
                Logger.instance().e(TAG, "transmitApdu failed,code:" + result);
                return 1;
            } else {
                Logger.instance().d(TAG, "transmitApdu success,recv:" + ByteUtils2.toHex(respBuff));
            }

            byte[] resp = Arrays.copyOf(respBuff, result);

            // these card types return the status word in the last two bytes
            if (lastCardType == AidlConstants.CardType.NFC.getValue() ||
                    lastCardType == AidlConstants.CardType.IC.getValue() ||
                    lastCardType == AidlConstants.CardType.PSAM0.getValue() ||
                    lastCardType == AidlConstants.CardType.SAM1.getValue() ||
                    lastCardType == AidlConstants.CardType.MIFARE_DESFIRE.getValue()) {

                // Example: a 10-byte response ending 90 00 gives Swa 0x90, Swb 0x00, DataOutLen 8
                // and the first 8 bytes as DataOut.
                cmd.setSwa(resp[resp.length - 2]);
                cmd.setSwb(resp[resp.length - 1]);
                cmd.setDataOutLen(resp.length - 2);
                cmd.setDataOut(Arrays.copyOf( resp, resp.length - 2));

            } else {
                // Other types, such as MAGNETIC, carry no status word, so both status bytes are 0
                // and the whole response counts as data.
                cmd.setSwa((byte)0);
                cmd.setSwb((byte)0);
                cmd.setDataOutLen(resp.length);
                cmd.setDataOut(Arrays.copyOf( resp, resp.length));
            }

        } catch (RemoteException e) {
            return 1;
        }

        return 0;
    }

}
