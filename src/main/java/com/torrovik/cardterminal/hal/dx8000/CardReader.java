/*
 * Adapts the terminal's magnetic-stripe, contact chip and contactless readers, reached through
 * remote service interfaces, to the BaseCardReader contract. enable starts track setup and card
 * searches, and the polling methods report whether a card is present. exchangeAPDU sends commands
 * to the card that the last ctlsCardTapped call selected, powering it up or activating it on first
 * use. Flags shared between these methods and the listener callbacks record what is enabled,
 * powered or awaiting a swipe, and disable resets them so a new cycle can start. Reader-specific
 * return codes are logged by name and reduced to 0, ERROR_CARD_MUTE or -1.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.APDUFormatter;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;
import com.usdk.apiservice.aidl.icreader.OnInsertListener;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.magreader.OnSwipeListener;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.rfreader.OnPassListener;
import com.usdk.apiservice.aidl.rfreader.URFReader;

public class CardReader implements BaseCardReader {

    private final String TAG = CardReader.class.getCanonicalName();

    private final UMagReader magReader;
    private final URFReader rfReader;
    private final UICCpuReader icCpuReader;
    /**
     * Buffer filled by the swipe listener and copied out by readMagneticCard; it holds the last
     * successful swipe until the next one clears it.
     */
    private MagneticCardInfo cardInfo = new MagneticCardInfo();
    /**
     * enableICC and enableCTLS become true only from listener callbacks, when a card is inserted
     * or passed, not when the search starts; disable uses all three to decide which readers to
     * shut down.
     */
    private boolean enableMagnetic = false;
    private boolean enableICC = false;
    private boolean enableCTLS = false;
    /**
     * Set by ctlsCardTapped and cleared by disable; it alone selects the contactless path in
     * exchangeAPDU.
     */
    private boolean contactlessCard = false;
    /**
     * Swipe state is written from listener callbacks, which can run on a different thread from the
     * poller, so these two are volatile; waitMagneticCardSwiped keeps repeated polls from starting
     * a second search.
     */
    private volatile boolean magneticCardSwiped = false;
    private volatile boolean waitMagneticCardSwiped = false;
    /**
     * Per-card session caches: set after a successful activate or powerUp (result 0) so later
     * APDUs skip that step, and cleared by disable.
     */
    private boolean isActive = false;
    private boolean isPowerUp = false;

    public CardReader(UMagReader magReader, URFReader rfReader, UICCpuReader icCpuReader) {
        this.magReader = magReader;
        this.rfReader = rfReader;
        this.icCpuReader = icCpuReader;
    }

    /**
     * A RemoteException on any enableTrack call leaves the flag false, even if earlier tracks were
     * already enabled.
     */
    private void enableMagnetic() {
        try {
            magReader.enableTrack(1);
            magReader.enableTrack(2);
            magReader.enableTrack(4);
            enableMagnetic = true;
        } catch (RemoteException e) {
            enableMagnetic = false;
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous chip search; the flag becomes true only when the listener reports an
     * insert, and false again on failure.
     */
    private void enableICC() {
        try {
            icCpuReader.searchCard(new OnInsertListener.Stub() {
                @Override
                public void onCardInsert() throws RemoteException {
                    enableICC = true;
                }

                @Override
                public void onFail(int i) throws RemoteException {
                    enableICC = false;
                }
            });
        } catch (RemoteException e) {
            enableICC = false;
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as enableICC for the contactless reader, but any Exception, not only
     * RemoteException, is caught.
     */
    private void enableCTLS() {
        try {
            rfReader.searchCard(new OnPassListener.Stub() {
                @Override
                public void onCardPass(int i) throws RemoteException {
                    enableCTLS = true;
                }

                @Override
                public void onFail(int i) throws RemoteException {
                    enableCTLS = false;
                }
            });
        } catch (Exception e) {
            enableCTLS = false;
            e.printStackTrace();
        }
    }

    /**
     * Logs both status bytes and the reader's return code by name. Java prints bytes as signed
     * values, so a status byte 0x90 appears as -112. A code missing from the switch logs only the
     * status bytes.
     */
    private void logICCResponse(ApduResponse response) {
        byte sw1 = response.getSW1();
        byte sw2 = response.getSW2();
        int responseCode = response.getAPDURet();
        Logger.instance().i(TAG, "CardReader logICCResponse sw1: " + sw1);
        Logger.instance().i(TAG, "CardReader logICCResponse sw2: " + sw2);
        switch (responseCode) {
            case 0:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: SUCCESS(" + responseCode + ") Operation success or Normal status, not error");
                break;
            case 100:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: REQUEST_EXCEPTION(" + responseCode + ") Invoker exception");
                break;
            case 139:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_ERRPARAM(" + responseCode + ") Parameter error");
                break;
            case 1003:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_HANDLE_INVALID(" + responseCode + ") Device handle invalid (e.g.");
                break;
            case 1002:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_INTERRUPTED(" + responseCode + ") Process interrupted");
                break;
            case 1001:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_CANNOT_EXECUTABLE(" + responseCode + ") The masterControl refused to execute the application request.");
                break;
            case 1:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_OTHER(" + responseCode + ") Other error");
                break;
            case 99:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: SERVICE_CRASH(" + responseCode + ") Master control service crash");
                break;
            case 137:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_DEVICE_USED(" + responseCode + ") Device has opened");
                break;
            case 143:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_FAILED(" + responseCode + ") Other error(eg.");
                break;
            case 138:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_TIMEOUT(" + responseCode + ") Communicate error with external card reader");
                break;
            case 141:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_DEVICE_DISABLE(" + responseCode + ") Device doesn't exist or device is disable");
                break;
            case 251:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_NOCARD(" + responseCode + ") No card(exclude SAM card)");
                break;
            case 193:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_NEEDRESET(" + responseCode + ") Exception occurred when ic card module work");
                break;
            case 231:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_SWDIFF(" + responseCode + ") SW1 != 0x90 or SW2 != 0x00");
                break;
            case 226:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_DATAERR(" + responseCode + ") Return back data error when read card");
                break;
            case 178:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_TIMEOUT(" + responseCode + ") Return back art data error when power up with social security mode");
                break;
            case 230:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_FORRESP(" + responseCode + ") SW1 and SW2 data is 62xx or 63xx when execute select file command(CLA=00, INS=A4), then app needs to continue to send get_response command(Le = 0) that can get data from after");
                break;
            case 227:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_NOPOWER(" + responseCode + ") No power up");
                break;
            case 162:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_ATRERR(" + responseCode + ") Return back art data error when power up");
                break;
            case 194:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_ERRTYPE(" + responseCode + ") Error card type");
                break;
            case 65280:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_DEFINE_BASE(" + responseCode + ") Base define error");
                break;
            case 65281:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_INSERT(" + responseCode + ") Insert card fail");
                break;
            case 65282:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_POWERUP(" + responseCode + ") Power up fail");
                break;
        }
    }

    /**
     * Contactless counterpart of logICCResponse with the contactless reader's code table; the same
     * number can carry another meaning here, for example 162 is a communication error rather than
     * an answer-to-reset error.
     */
    private void logRFResponse(ApduResponse response) {
        byte sw1 = response.getSW1();
        byte sw2 = response.getSW2();
        int responseCode = response.getAPDURet();
        Logger.instance().i(TAG, "CardReader logICCResponse sw1: " + sw1);
        Logger.instance().i(TAG, "CardReader logICCResponse sw2: " + sw2);
        switch (responseCode) {
            case 0:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: SUCCESS(" + responseCode + ") Operation success or Normal status, not error");
                break;
            case 100:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: REQUEST_EXCEPTION(" + responseCode + ") Invoker exception");
                break;
            case 99:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: SERVICE_CRASH(" + responseCode + ") Master control service crash");
                break;
            case 1003:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_HANDLE_INVALID(" + responseCode + ") Device handle invalid (e.g.");
                break;
            case 1002:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_INTERRUPTED(" + responseCode + ") Process interrupted");
                break;
            case 1001:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_CANNOT_EXECUTABLE(" + responseCode + ") The masterControl refused to execute the application request.");
                break;
            case 139:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_ERRPARAM(" + responseCode + ") Parameter error");
                break;
            case 2:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_NOTAGERR(" + responseCode + ") No card in the operating range");
                break;
            case 143:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_FAIL(" + responseCode + ") Other errors (system errors, etc.)");
                break;
            case 164:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_MULTIERR(" + responseCode + ") Multi card in induction zone");
                break;
            case 163:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_PROTERR(" + responseCode + ") The card returned value not meet the standard requirement");
                break;
            case 165:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_NOCARD(" + responseCode + ") No card in induction zone");
                break;
            case 167:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_CARDTIMEOUT(" + responseCode + ") Timeout");
                break;
            case 18:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_WRONG_FRAME(" + responseCode + ") The frame is wrong");
                break;
            case 162:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_TRANSERR(" + responseCode + ") Communication error");
                break;
            case 231:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_IC_SWDIFF(" + responseCode + ") SW1!=0X90 or SW2!=0X00");
                break;
            case 179:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_CARDNOACT(" + responseCode + ") Card no activate");
                break;
            case 65280:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_DEFINE_INVALID_CALL(" + responseCode + ") Deprecated.");
                break;
            case 65281:
                Logger.instance().i(TAG, "CardReader logICCResponse ret: ERROR_DEFINE_NOT_ACTIVATE(" + responseCode + ") Deprecated");
                break;

        }
    }


    /**
     * Each flag only starts that reader's setup; the contact and contactless enabled state is
     * confirmed later by callbacks, and failures are caught inside the helpers, so no
     * CardReaderException comes from here.
     */
    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException {
        if (enableMagnetic) {
            enableMagnetic();
        }
        if (enableICC) {
            enableICC();
        }
        if (enableCTLS) {
            enableCTLS();
        }
    }

    @Override
    public void disable() throws CardReaderException {
        // Cleared first so that, after disable, exchangeAPDU takes the contact path until
        // ctlsCardTapped sees a card again.
        contactlessCard = false;
        // A RemoteException at any step skips the remaining steps and is only printed, so later
        // readers are not shut down.
        try {
            if (enableMagnetic) {
                magReader.stopSearch();
                magReader.disableTrack(1);
                magReader.disableTrack(2);
                magReader.disableTrack(4);
                enableMagnetic = false;
                // Resetting the wait flag lets the next magneticCardSwiped call start a fresh
                // search.
                waitMagneticCardSwiped = false;
            }

            // Searches are stopped whether or not the enabled flag is set, because enableICC only
            // sets it after an insert.
            icCpuReader.stopSearch();
            if (enableICC) {
                // Flags are cleared only when powerDown returns 0; otherwise isPowerUp stays true
                // and the next contact exchange will not call powerUp again.
                if (icCpuReader.powerDown() == 0) {
                    enableICC = false;
                    isPowerUp = false;
                }
            }

            rfReader.stopSearch();
            if (enableCTLS) {
                // Clearing isActive forces a new activate before the next contactless APDU.
                rfReader.deactivate();
                enableCTLS = false;
                isActive = false;
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polling call. The first call starts a search and returns the current flag, usually false,
     * and later calls return false while the search runs. Once onSuccess fires, the next call
     * returns true, and that result persists until readMagneticCard clears it.
     */
    @Override
    public boolean magneticCardSwiped() throws CardReaderException {
        if (!waitMagneticCardSwiped) {
            waitMagneticCardSwiped = true;
            // Passed to searchCard as its timeout; when it expires, onTimeout ends the wait so a
            // later poll can search again.
            int timeout = 30;
            try {
                magReader.setTrackType(0);
                magReader.retainControlChar(false);
                magReader.setTrackStatesChecked(false);
                magReader.searchCard(timeout, new OnSwipeListener.Stub() {
                    @Override
                    public void onSuccess(Bundle cardInfo) throws RemoteException {
                        // Previous tracks are cleared before the new ones are stored; each TRACK
                        // string from the bundle is converted to bytes with the platform default
                        // charset.
                        CardReader.this.cardInfo.clear();
                        CardReader.this.cardInfo.setTrack1(cardInfo.getString("TRACK1").getBytes());
                        CardReader.this.cardInfo.setTrack2(cardInfo.getString("TRACK2").getBytes());
                        CardReader.this.cardInfo.setTrack3(cardInfo.getString("TRACK3").getBytes());
                        // Set only after all three tracks are stored, so a poller that sees true
                        // reads the complete swipe.
                        magneticCardSwiped = true;
                        waitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onError(int i) throws RemoteException {
                        magneticCardSwiped = false;
                        waitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onTimeout() throws RemoteException {
                        magneticCardSwiped = false;
                        waitMagneticCardSwiped = false;
                    }
                });
            } catch (Exception e) {
                // Without this reset, a failed start would leave the wait flag set and block every
                // later search attempt.
                waitMagneticCardSwiped = false;
                e.printStackTrace();
            }
        }
        return magneticCardSwiped;
    }

    @Override
    public boolean cardInserted() throws CardReaderException {
        try {
            return icCpuReader.isCardIn();
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        try {
            // The result is also stored so that exchangeAPDU routes the next command to the
            // contactless reader.
            contactlessCard = rfReader.isExist();
            return contactlessCard;
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.CTLS_NOT_EXIST);
        }
    }

    @Override
    public boolean cardInside() throws CardReaderException {
        try {
            return icCpuReader.isCardIn();
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public void readMagneticCard(MagneticCardInfo cardInfo) throws CardReaderException {
        cardInfo.setTrack1(this.cardInfo.getTrack1());
        cardInfo.setTrack2(this.cardInfo.getTrack2());
        cardInfo.setTrack3(this.cardInfo.getTrack3());
        magneticCardSwiped = false;
    }

    @Override
    public int resetICC() throws CardReaderException {
        // Returns 0 without calling the reader; the chip is powered up on demand in exchangeAPDU.
        return 0;
    }

    /**
     * Returns 0 when the reader answered, with the status bytes and response data written into
     * apduCommand. Returns ERROR_CARD_MUTE when the chip cannot be powered up or reports no power,
     * and -1 for any other reader code. Any exception, remote or otherwise, is rethrown as
     * APDU_ERROR.
     */
    @Override
    public int exchangeAPDU(APDUCommand apduCommand) throws CardReaderException {
        Logger.instance().i(TAG, "CardReader exchangeAPDU apduCommand: " + apduCommand.toString());
        try {
            ApduResponse response;
            // The route is chosen by the last ctlsCardTapped result, not by which readers are
            // enabled.
            if (contactlessCard) {
                BytesValue tagType = new BytesValue();
                if (!isActive) {
                    // Activation is cached only when it returns 0, so a failed activate is retried
                    // on the next call.
                    isActive = rfReader.activate(4, tagType) == 0;
                }
                response = rfReader.exchangeApdu(apduCommand.buildArrayFromCommand(true));
                logRFResponse(response);
            } else {
                if (!isPowerUp) {
                    BytesValue atrValue = new BytesValue();
                    IntValue logicCardNo = new IntValue();
                    // Powered up once per card and reused until disable powers it down.
                    isPowerUp = icCpuReader.powerUp(atrValue, logicCardNo) == 0;
                }
                if (!isPowerUp) {
                    return ERROR_CARD_MUTE;
                }
                response = icCpuReader.exchangeApdu(apduCommand.buildArrayFromCommand(false));
                logICCResponse(response);
            }
            byte sw1 = response.getSW1();
            byte sw2 = response.getSW2();
            // Codes 0 and 231 both pass; 231 is the code logged as ERROR_IC_SWDIFF, where the card
            // answered with a status other than 9000, so the caller still gets SW1 and SW2. For
            // example, ret 231 with status 6A82 sets swa/swb and returns 0. Ret 0xE3 (227, logged
            // as ERROR_IC_NOPOWER) returns ERROR_CARD_MUTE, and ret 162 returns -1.
            if (response.getAPDURet() != 0 && response.getAPDURet() != 231) {
                Logger.instance().i(TAG, "data = null");
                if (response.getAPDURet() == 0xE3) {
                    return ERROR_CARD_MUTE;
                } else {
                    return -1;
                }
            }
            apduCommand.setSwa(sw1);
            apduCommand.setSwb(sw2);
            // The output length is taken from the returned array; when there is no data, the
            // command's output fields are not touched.
            if (response.getData() != null) {
                apduCommand.setDataOut(response.getData());
                apduCommand.setDataOutLen(response.getData().length);
            }
            // Logged with the formatter's sensitive flag set to false, whereas logApdu lets the
            // caller choose.
            Logger.instance().d(TAG, apduCommand, new APDUFormatter(false));
        } catch (Exception e) {
            // Every failure becomes APDU_ERROR and the original exception is dropped; the early
            // return statements inside the try are not affected.
            throw new CardReaderException(CardReaderErrors.APDU_ERROR);
        }
        return 0;
    }

    @Override
    public void powerOffCard() throws CardReaderException {

    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        // Reports false whatever context is passed in.
        return false;
    }

    @Override
    public void logApdu(APDUCommand apduCommand, boolean sensitiveInformation) {
        // The caller's sensitiveInformation flag is handed to APDUFormatter, which controls how
        // the command is printed.
        Logger.instance().d(TAG, apduCommand, new APDUFormatter(sensitiveInformation));
    }

}
