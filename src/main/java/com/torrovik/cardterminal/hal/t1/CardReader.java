/*
 * Drives the magnetic stripe, contact chip and contactless readers through their AIDL services.
 * enable opens the requested readers and records which opened, and disable stops or closes only
 * those. Swipes are polled: magneticCardSwiped starts an asynchronous search whose listener fills
 * a shared track buffer and flags. readMagneticCard then copies the tracks out and clears the
 * swiped flag. ctlsCardTapped sets the flag that makes exchangeAPDU use the contactless channel
 * instead of the chip channel. exchangeAPDU splits the trailing status bytes off each reply into
 * the command object.
 */
package com.torrovik.cardterminal.hal.t1;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.APDUFormatter;
import com.torrovik.utils.logger.Logger;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.magcard.MagCardListener;
import com.topwise.cloudpos.aidl.magcard.TrackData;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;

import app.util.codec.ByteUtils2;

/**
 * CardReader is a class that manages the reading of various card types using the AIDL
 * services provided by the card reader hardware.
 *
 */
public class CardReader implements BaseCardReader {

    private static final String TAG = "CardReader";

    private final AidlMagCard magCard;
    private final AidlICCard icCard;
    private final AidlRFCard ctlsCard;

    /**
     * Track buffer written by the swipe listener and read by readMagneticCard. It is cleared at
     * the start of every successful, failed or error swipe, so old tracks never mix with new ones.
     */
    private BaseCardReader.MagneticCardInfo cardInfo = new BaseCardReader.MagneticCardInfo();
    /**
     * Each flag is true only after that reader's open call returned true. disable consults these
     * flags to decide which readers to stop or close.
     */
    private boolean enableMagnetic = false;
    private boolean enableICC = false;
    private boolean enableCTLS = false;
    /**
     * Both flags are volatile because the listener callbacks write them on a binder thread while
     * the caller polls magneticCardSwiped from its own thread.
     */
    private volatile boolean magneticCardSwiped = false;
    private volatile boolean waitMagneticCardSwiped = false;
    /**
     * Chooses the channel in exchangeAPDU. It is set by ctlsCardTapped from card presence and
     * reset to false by disable.
     */
    private boolean contactlessCard;
    private boolean magneticCardWasSwiped = false;
    /**
     * Search timeout in milliseconds passed to searchCard; 60 * 1000 = 60000 ms.
     */
    private int timeOut = 60 * 1000;  // 60 seconds

    /**
     * Constructs a new CardReader with the specified AIDL services.
     *
     * @param magCard The magnetic card reader service.
     * @param icCard The IC card reader service.
     * @param ctlsCard The contactless card reader service.
     */
    public CardReader(AidlMagCard magCard, AidlICCard icCard, AidlRFCard ctlsCard) {
        Logger.instance().i(TAG, "CardReader");
        Logger.instance().i(TAG, "magCard = "+magCard);
        Logger.instance().i(TAG, "icCard = "+icCard);
        Logger.instance().i(TAG, "ctls\u0421ard = "+ctlsCard);
        this.magCard = magCard;
        this.icCard = icCard;
        this.ctlsCard = ctlsCard;
    }

    /**
     * Enables the magnetic card reader functionality.
     */
    private void enableMagnetic() {
        // If open throws a RemoteException, the flag keeps its previous value instead of being set
        // to false.
        try {
            if (magCard.open()) {
                enableMagnetic = true;
                Logger.instance().i(TAG, "Enable magnetic card was success");
            } else {
                enableMagnetic = false;
                Logger.instance().i(TAG, "Enable magnetic card was fail");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables the IC card reader functionality.
     */
    private void enableICC() {
        try {
            if (icCard.open()) {
                enableICC = true;
                Logger.instance().i(TAG, "Enable IC card was success");
            } else {
                enableICC = false;
                Logger.instance().i(TAG, "Enable IC card was fail");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables the contactless card reader functionality.
     */
    private void enableCTLS() {
        try {
            if (ctlsCard.open()) {
                enableCTLS = true;
                Logger.instance().i(TAG, "Enable CTLS card was success");
            } else {
                enableCTLS = false;
                Logger.instance().i(TAG, "Enable CTLS card was fail");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Readers are opened independently, and a false argument does not close a reader that is
     * already open. An open failure only leaves the flag false; no CardReaderException is thrown
     * here.
     */
    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException {
        Logger.instance().i(TAG, "enable enableMagnetic = " + enableMagnetic + " enableICC = " + enableICC + " enableCTLS = " + enableCTLS);
        if (enableMagnetic)
            enableMagnetic();
        if (enableICC)
            enableICC();
        if (enableCTLS)
            enableCTLS();
    }

    @Override
    public void disable() throws CardReaderException {
        Logger.instance().i(TAG, "disable");
        // Clearing this first makes the next exchangeAPDU use the chip channel unless
        // ctlsCardTapped runs again.
        contactlessCard = false;
        try {
            if (enableMagnetic) {
                // If a RemoteException is thrown, that reader's flag stays true and the
                // remaining readers are still closed.
                magCard.stopSearch();
                enableMagnetic = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            if (enableICC) {
                icCard.close();
                enableICC = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            if (enableCTLS) {
                ctlsCard.close();
                enableCTLS = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean magneticCardSwiped() throws CardReaderException {
        // A new search starts only when none is pending. On the first poll the search is started
        // and the current flag, normally false, is returned. Once a callback ends that search with
        // swiped set to true, the next poll starts another search but still returns true until
        // readMagneticCard resets the flag.
        if (!waitMagneticCardSwiped) {
            Logger.instance().i(TAG, "magneticCardSwiped");
            waitMagneticCardSwiped = true;
            try {
                magCard.searchCard(timeOut, new MagCardListener.Stub() {

                    @Override
                    public void onTimeout() throws RemoteException {
                        Logger.instance().i(TAG, "Magnetic card was timeout");
                        // Timeout and cancel both end the wait with no swipe, so the following
                        // poll starts a fresh search.
                        magneticCardSwiped = false;
                        waitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onSuccess(TrackData trackData) throws RemoteException {
                        Logger.instance().i(TAG, "Magnetic card was success");
                        cardInfo.clear();
                        // Each track string is converted with getBytes, which uses the platform
                        // default charset.
                        cardInfo.setTrack1(trackData.getFirstTrackData().getBytes());
                        cardInfo.setTrack2(trackData.getSecondTrackData().getBytes());
                        cardInfo.setTrack3(trackData.getThirdTrackData().getBytes());
                        magneticCardSwiped = true;
                        waitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onGetTrackFail() throws RemoteException {
                        Logger.instance().i(TAG, "Magnetic card was fail");
                        // A track failure or error counts as a finished swipe, so the caller moves
                        // on to readMagneticCard. cardInfo is cleared on this path.
                        cardInfo.clear();
                        magneticCardSwiped = true;
                        waitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onError(int i) throws RemoteException {
                        Logger.instance().i(TAG, "Magnetic card was error");
                        // Any error code is treated like a track failure: the swipe counts as
                        // finished with empty track data, and the value of i is not examined.
                        cardInfo.clear();
                        magneticCardSwiped = true;
                        waitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onCanceled() throws RemoteException {
                        Logger.instance().i(TAG, "Magnetic card was cancel");
                        magneticCardSwiped = false;
                        waitMagneticCardSwiped = false;
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                // If searchCard itself throws, the pending flag is reset so the next poll can try
                // to start the search again.
                waitMagneticCardSwiped = false;
            }
        }
        return magneticCardSwiped;
    }

    @Override
    public boolean cardInserted() throws CardReaderException {
        try {
            // cardInserted and cardInside run the same presence query, and both map a
            // RemoteException to ICC_CANNOT_RESET.
            return icCard.isExist();
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        try {
            // contactlessCard reflects presence alone, so it stays true even when the reset below
            // returns no ATR. In that case exchangeAPDU still routes to the contactless reader.
            contactlessCard = ctlsCard.isExist();
            if (contactlessCard) {
                int type = ctlsCard.getCardType();
                // The card is reset with the type the reader reported. The method returns true
                // only when this yields a non-null ATR.
                byte[] atr = ctlsCard.reset(type);
                if (null != atr) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.CTLS_NOT_EXIST);
        }
    }

    @Override
    public boolean cardInside() throws CardReaderException {
        try {
            return icCard.isExist();
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public void readMagneticCard(BaseCardReader.MagneticCardInfo magneticCardInfo) throws CardReaderException {
        Logger.instance().i(TAG, "readMagneticCard");
        magneticCardInfo.setTrack1(cardInfo.getTrack1());
        magneticCardInfo.setTrack2(cardInfo.getTrack2());
        magneticCardInfo.setTrack3(cardInfo.getTrack3());
        // Clearing the flag makes the next poll start a new search and report false until another
        // swipe completes.
        magneticCardSwiped = false;
    }

    @Override
    public int resetICC() throws CardReaderException {
        Logger.instance().i(TAG, "resetICC");
        try {
            // Returns 0 when the reset gives a non-empty ATR. A null or empty reply gives -1; only
            // a RemoteException is thrown as ICC_CANNOT_RESET.
            byte[] data = icCard.reset(0);
            if (data != null && data.length != 0) {
                Logger.instance().i(TAG, "data = "+ByteUtils2.toHex(data));
                return 0;
            } else {
                Logger.instance().i(TAG, "data = null");
                return -1;
            }
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public int exchangeAPDU(APDUCommand command) throws CardReaderException {
        Logger.instance().i(TAG, "exchangeAPDU contactlessCard = "+contactlessCard);
        try {
            Logger.instance().d(TAG, command, new APDUFormatter(true));
            byte[] data;
            // The boolean given to buildArrayFromCommand matches the chosen channel: true for
            // contactless, false for contact.
            if (contactlessCard) {
                data = ctlsCard.apduComm(command.buildArrayFromCommand(true));
            }
            else {
                data = icCard.apduComm(command.buildArrayFromCommand(false));
            }

            // The last two reply bytes are the ISO 7816 status words, and the rest is response
            // data. For example, the reply 6F 01 02 90 00 gives dataOut 6F 01 02, swa 0x90 and swb
            // 0x00. A reply of exactly two bytes gives empty dataOut. A null or shorter reply
            // returns -1 and leaves the command unchanged.
            if (data != null && data.length >= 2) {
                byte swa = data[data.length - 2];
                byte swb = data[data.length - 1];
                byte[] dataOut = new byte[data.length - 2];
                System.arraycopy(data, 0, dataOut, 0, dataOut.length);
                command.setSwa(swa);
                command.setSwb(swb);
                command.setDataOut(dataOut);
                command.setDataOutLen(dataOut.length);
                Logger.instance().d(TAG, command, new APDUFormatter(false));
                return 0;
            } else {
                Logger.instance().i(TAG, "data = null");
                return -1;
            }
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.APDU_ERROR);
        }
    }

    @Override
    public void powerOffCard() throws CardReaderException {
        // Only logs. Readers are released by disable, not here.
        Logger.instance().i(TAG, "powerOffCard");
    }

    @Override
    public boolean isEnableContactlessReader(Context paramContext) {
        return false;
    }

    @Override
    public void logApdu(APDUCommand command, boolean sent) {
        // sent selects the formatter direction, matching the before and after logging in
        // exchangeAPDU.
        Logger.instance().d(TAG, command, new APDUFormatter(sent));
    }

}
