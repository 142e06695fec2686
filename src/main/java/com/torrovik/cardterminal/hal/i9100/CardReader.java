/*
 * Adapts the vendor magnetic, chip and contactless card services to BaseCardReader. enable starts
 * the requested interfaces and disable stops whichever are held, and a non-null handler field
 * marks an interface as active. Swipe results arrive asynchronously in magCardListener, which
 * stores the tracks that magneticCardSwiped and readMagneticCard read later. Chip presence decides
 * APDU routing: exchangeAPDU sends to the chip reader when a card is inserted and to the
 * contactless reader otherwise.
 */
package com.torrovik.cardterminal.hal.i9100;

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
import com.selderix.sdk.insertcard.InsertCardHandlerImpl;
import com.selderix.sdk.magcard.MagCardReaderImpl;
import com.selderix.sdk.magcard.listener.MagCardListener;
import com.selderix.sdk.rfcard.RFCardHandlerImpl;
import com.selderix.sdk.rfcard.listener.RFSearchListener;
import com.selderix.sdk.rfcard.utils.CardInfo;
import com.selderix.sdk.utils.DateUtil;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public class CardReader implements BaseCardReader {

    private static final String TAG = CardReader.class.getName();

    private MagCardReaderImpl magCardReader;
    private InsertCardHandlerImpl icReader;
    private RFCardHandlerImpl rfCardReader;
    /**
     * Passed to every chip call (powerUp, powerDown, exchangeApdu), and this class never changes
     * it from 0.
     */
    private byte cardType = (byte) 0x00;

    /**
     * Tracks from the last swipe, stored as UTF-8 bytes, where null means not read; enable and
     * disable clear them so a previous session's swipe is not reported.
     */
    private byte[] track1;
    private byte[] track2;
    private byte[] track3;

    /**
     * Keeps an absent track as null rather than an empty array, because magneticCardSwiped treats
     * any non-null track as a swipe.
     */
    private byte[] getBytes(String data) {
        return data == null ? null : data.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Called back by the vendor service, and onSuccess overwrites all three tracks at once; errors
     * and timeouts are only logged, so the tracks stay null.
     */
    private MagCardListener magCardListener = new MagCardListener() {

        @Override
        public void onSuccess(Bundle bundle) {
            track1 = getBytes(bundle.getString("TRACK1"));
            track2 = getBytes(bundle.getString("TRACK2"));
            track3 = getBytes(bundle.getString("TRACK3"));
        }

        @Override
        public void onError(int error, String message) {
            Logger.instance().e(TAG, "onError: ret=" + error + ", message: " + message);
        }

        @Override
        public void onTimeout() {
            Logger.instance().i(TAG, "time out: " + DateUtil.getDateTime(new Date()));

        }
    };

    /**
     * Ignores onCardPass; a tap is detected by polling isExist in ctlsCardTapped instead.
     */
    private RFSearchListener rfSearchListener = new RFSearchListener() {

        @Override
        public void onCardPass(int cardType, byte[] uid, CardInfo cardInfo) {
        }

        @Override
        public void onFail(int errorCode, String message) {
            Logger.instance().e(TAG, "onFail,error: " + errorCode + ",message: " + message);
        }
    };

    CardReader() {
    }

    /**
     * Clears tracks, then starts contactless, chip and magnetic in that order; if one throws, the
     * later ones are never started and the earlier ones keep running.
     */
    @Override
    public void enable(boolean magnetic, boolean icc, boolean ctls) throws CardReaderException {
        track1 = null;
        track2 = null;
        track3 = null;
        if (ctls) {
            enableRf();
        }
        if (icc) {
            enableIc();
        }
        if (magnetic) {
            enableMagnetic();
        }
    }

    @Override
    public void disable() throws CardReaderException {
        track1 = null;
        track2 = null;
        track3 = null;

        if (icReader != null) {
            disableIc();
        }
        if (magCardReader != null) {
            disableMagnetic();
        }
        if (rfCardReader != null) {
            disableRf();
        }
    }

    @Override
    public boolean cardInside() {
        return cardInserted();
    }

    @Override
    public boolean magneticCardSwiped() {
        return track1 != null || track2 != null || track3 != null;
    }

    @Override
    public boolean cardInserted() {
        if (icReader != null) {
            try {
                return icReader.isCardIn();
            } catch (RemoteException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
        }
        return false;
    }

    @Override
    public boolean ctlsCardTapped() {
        if (rfCardReader == null) {
            return false;
        }
        try {
            return rfCardReader.isExist();
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    @Override
    public void readMagneticCard(MagneticCardInfo dataProvider) {
        if (dataProvider != null) {
            if (track1 != null) {
                dataProvider.setTrack1(track1);
            }
            if (track2 != null) {
                dataProvider.setTrack2(track2);
            }
            if (track3 != null) {
                dataProvider.setTrack3(track3);
            }
        }
    }

    @Override
    public int resetICC() throws CardReaderException {
        int result = -1;
        if (icReader != null) {
            try {
                disableIc();
                enableIc();
                // The ATR buffer is filled by the service but not used afterwards.
                byte[] atr = new byte[64];
                result = icReader.powerUp(cardType, atr);
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
            }
            // For example, a powerUp result of 10 maps to 0, while 0 or -2 maps to -1.
            if (result > 0) {
                result = 0;
            } else {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCommand) {
        byte[] command = apduCommand.buildArrayFromCommand(icReader != null);
        Logger.instance().d(TAG, apduCommand, new APDUFormatter(true));
        long startTime = System.nanoTime();
        byte[] response = null;
        try {
            // Routes to the chip reader when a card is inserted and to contactless otherwise; if
            // neither is enabled, the contactless call throws, and the catch returns 1.
            if (cardInserted()) {
                response = icReader.exchangeApdu(cardType, command);
            } else {
                response = rfCardReader.exchangeApdu(command);
            }
        } catch (Exception e) {
            Logger.instance().d(TAG, "Failed exchange APDU with exception:" + Log.getStackTraceString(e));
            // On this path the command gets no execution time and no response.
            return 1;
        }
        long endTime = System.nanoTime();
        apduCommand.setExecutionTime(endTime - startTime);
        apduCommand.buildResponseFromArray(response);
        int err = 1;
        if (apduCommand.isValid()) {
            err = 0;
        }
        Logger.instance().d(TAG, apduCommand, new APDUFormatter(false));
        return err;
    }

    @Override
    public void powerOffCard() {

    }

    /**
     * If searchCard fails, rfCardReader stays set, so disable still tries stopSearch on it.
     */
    private void enableRf() throws CardReaderException {
        rfCardReader = RFCardHandlerImpl.getInstance();
        try {
            rfCardReader.searchCard(rfSearchListener);
        } catch (RemoteException ex) {
            Logger.instance().e(TAG, "Failed to start search rf card. " + Log.getStackTraceString(ex));
            throw  new CardReaderException(CardReaderErrors.CTLS_NOT_OPENED);
        }
    }

    private void disableRf() throws CardReaderException {
        if (rfCardReader != null) {
            try {
                rfCardReader.stopSearch();
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_CLOSE);
            }
            // The handler is cleared only after a successful stop, so a failed stop leaves the
            // field set and a later disable retries.
            rfCardReader = null;
        }
    }

    private void enableMagnetic() throws CardReaderException {
        magCardReader = MagCardReaderImpl.getInstance();
        try {
            magCardReader.searchCard(120, magCardListener);
        } catch (RemoteException ex) {
            Logger.instance().e(TAG, "Failed to start search magnetic card. " + Log.getStackTraceString(ex));
            throw new CardReaderException(CardReaderErrors.MAG_CANNOT_OPEN);
        }
    }

    private void disableMagnetic() throws CardReaderException {
        if (magCardReader != null) {
            try {
                magCardReader.stopSearch();
            } catch (RemoteException ex) {
                Logger.instance().i(TAG, "Failed stop magnetic card search");
                throw new CardReaderException(CardReaderErrors.MAG_CANNOT_CLOSE);
            }
            magCardReader = null;
        }
    }

    private void enableIc() throws CardReaderException {
        // Powers the card up as soon as the chip reader is enabled. On failure the field is reset
        // to null, so cardInserted reports false and disable skips the chip.
        icReader = InsertCardHandlerImpl.getInstance();
        byte[] atr = new byte[64];
        try {
            icReader.powerUp(cardType, atr);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            icReader = null;
            throw new CardReaderException(CardReaderErrors.ICC_NOT_OPENED);
        }
    }

    private void disableIc() throws CardReaderException {
        if (icReader != null) {
            try {
                // A false result from powerDown is only logged, and the handler is still released
                // below.
                if (!icReader.powerDown(cardType)) {
                    Logger.instance().e(TAG, "Failed to close icReader");
                }
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new CardReaderException(CardReaderErrors.ICC_CANNOT_CLOSE);
            }
            icReader = null;
        }
    }

    @Override
    public void logApdu(APDUCommand apduCommand, boolean complete) {
        Logger.instance().d(TAG, apduCommand, new APDUFormatter(complete));
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

}
