/*
 * Drives the terminal's magnetic, contact (ICC) and contactless card readers through the
 * PosCardReaderManager SDK. enable opens the requested readers and remembers which ones were asked
 * for. The detect methods then poll them and record which kind of card was found, and exchangeAPDU
 * sends each command to the reader whose card was last detected, preferring contactless. Magnetic
 * track data is captured at detection and later copied out by readMagneticCard. disable clears all
 * detection state and closes the requested readers, so the order of use is enable, detect, read or
 * exchange, then disable.
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.APDUFormatter;
import com.torrovik.utils.logger.Logger;
import com.basewin.define.ApduResult;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosIccCardReader;
import com.pos.sdk.cardreader.PosMagCardReader;
import com.pos.sdk.cardreader.PosPiccCardReader;
import com.pos.sdk.utils.PosByteArray;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CardReader implements BaseCardReader {

    private static final String TAG = CardReader.class.getName();

    private static final int CARD_DETECTED = 0;

    private static final int TRACK1_INDEX = 1;
    private static final int TRACK2_INDEX = 2;
    private static final int TRACK3_INDEX = 3;

    private static final int APDU_EXCHANGE_STATUS_SUCCESS = 0;
    private PosIccCardReader iccCardReader;
    private PosPiccCardReader ctlsCardReader;
    private PosMagCardReader magnCardReader;

    /**
     * Detection results and track data persist in these fields between calls; enable resets only
     * the tracks, while disable resets all of them.
     */
    private boolean magneticCard;
    private byte[] track1;
    private byte[] track2;
    private byte[] track3;
    private boolean iccCard;
    private boolean contactlessCard;
    /**
     * Kept from enable so that detection and disable act only on readers that were requested.
     */
    private boolean enableMagnetic;
    private boolean enableICC;
    private boolean enableCTLS;

    CardReader() {

    }

    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException {
        Logger logger = Logger.instance();

        try {
            // Makes sure a per-day log file, named month.day.year.log, exists in TORROVIK.POS on
            // external storage. Failures here are only logged and never stop enable.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd.yyyy");
            File sdCardDirectory = new File(Environment.getExternalStorageDirectory(), "TORROVIK.POS");
            if (!sdCardDirectory.exists()) {
                sdCardDirectory.mkdirs();
            }

            // The MM.dd.yyyy pattern gives one file name per calendar day; an existing file is
            // left as it is.
            File logFile = new File(sdCardDirectory, simpleDateFormat.format(new Date()) + ".log");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                    logFile.setWritable(true);
                }
                catch (Exception e) {
                    logger.e(TAG, Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
            logger.e(TAG, Log.getStackTraceString(e));
        }

        this.enableMagnetic = enableMagnetic;
        this.enableICC = enableICC;
        this.enableCTLS = enableCTLS;
        // Tracks from an earlier session are cleared here, but the card flags are cleared only by
        // disable.
        track1 = track2 = track3 = null;
        // The context comes from the app's StateRouter and is needed to reach
        // PosCardReaderManager.
        Context osContext = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();

        // Readers open in the order contactless, contact, magnetic; a failure throws at once and
        // leaves any reader already opened in this call open.
        if(enableCTLS) {
            ctlsCardReader = PosCardReaderManager.getDefault(osContext).getPiccCardReader();
            // A null reader from the manager is skipped silently, and the detect methods later
            // report no card for it.
            if (ctlsCardReader != null) {
                try {
                    int piccOpenResultCode = ctlsCardReader.open();
                    // A negative open result is reported as already opened; only a
                    // NullPointerException maps to CANNOT_OPEN, and other runtime exceptions
                    // propagate.
                    if (piccOpenResultCode < 0)
                        throw new CardReaderException(CardReaderErrors.CTLS_ALREADY_OPENED);
                } catch (NullPointerException e) {
                    logger.e(TAG, Log.getStackTraceString(e));
                    throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_OPEN);
                }
            }
        }

        if(enableICC) {
            iccCardReader = PosCardReaderManager.getDefault(osContext).getIccCardReader();
            if (iccCardReader != null) {
                try {
                    int contactLessOpenResultCode = iccCardReader.open();
                    if (contactLessOpenResultCode < 0)
                        throw new CardReaderException(CardReaderErrors.ICC_ALREADY_OPENED);
                } catch (NullPointerException e) {
                    logger.e(TAG, Log.getStackTraceString(e));
                    throw new CardReaderException(CardReaderErrors.ICC_CANNOT_OPEN);
                }
            }
        }

        if(enableMagnetic) {
            magnCardReader = PosCardReaderManager.getDefault(osContext).getMagCardReader();
            if (magnCardReader != null) {
                try {
                    int track1_2_3_openResultCode = magnCardReader.open();
                    if (track1_2_3_openResultCode < 0)
                        throw new CardReaderException(CardReaderErrors.MAG_ALREADY_OPENED);
                } catch (NullPointerException e) {
                    logger.e(TAG, Log.getStackTraceString(e));
                    throw new CardReaderException(CardReaderErrors.MAG_CANNOT_OPEN);
                }
            }
        }
    }

    @Override
    public void disable() throws CardReaderException {
        // State is cleared before any close, so it is reset even if a close below throws.
        contactlessCard = magneticCard = iccCard = false;
        track1 = track2 = track3 = null;

        // Only readers that enable was asked to open are closed, in the same order as enable.
        if (ctlsCardReader != null && enableCTLS) {
            try {
                int closeCtlsCardResultCode = ctlsCardReader.close();
                if (closeCtlsCardResultCode < 0)
                    throw new CardReaderException(CardReaderErrors.CTLS_NOT_OPENED);
            } catch (NullPointerException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_CLOSE);
            }
        }

        if (iccCardReader != null && enableICC) {
            try {
                // The contact reader's close result is not checked, unlike the other two.
                iccCardReader.close();
            } catch (NullPointerException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new CardReaderException(CardReaderErrors.ICC_CANNOT_CLOSE);
            }
        }

        if (magnCardReader != null && enableMagnetic) {
            try {
                int closeMagnCardResultCode = magnCardReader.close();
                if (closeMagnCardResultCode < 0)
                    throw new CardReaderException(CardReaderErrors.MAG_NOT_OPENED);
            } catch (NullPointerException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new CardReaderException(CardReaderErrors.MAG_CANNOT_CLOSE);
            }
        }
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    @Override
    public boolean magneticCardSwiped() {
        if(!enableMagnetic || magnCardReader == null)
            return false;

        // Tracks are read only on a detection. When no card is found the previous tracks are kept,
        // so readMagneticCard can still return an earlier swipe's data until enable or disable
        // clears it.
        magneticCard = magnCardReader.detect() == CARD_DETECTED;
        if (magneticCard) {
            track1 = magnCardReader.getTraceData(TRACK1_INDEX);
            track2 = magnCardReader.getTraceData(TRACK2_INDEX);
            track3 = magnCardReader.getTraceData(TRACK3_INDEX);
        }

        return magneticCard;
    }

    @Override
    public boolean cardInserted() {
        try {
            if (!enableICC || iccCardReader == null)
                return false;

            // Sets iccCard, which routes later exchangeAPDU calls to the contact reader when no
            // contactless card was detected.
            iccCard = iccCardReader.detect() == CARD_DETECTED;
            return iccCard;
        } catch(NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean cardInside() {
        // Unlike cardInserted, ignores the enable flag and leaves iccCard unchanged, so calling it
        // does not change APDU routing.
        try {
            if (iccCardReader == null) {
                return false;
            }

            return iccCardReader.detect() == CARD_DETECTED;
        } catch(NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean ctlsCardTapped() {
        try {
            if(!enableCTLS || ctlsCardReader == null)
                return false;

            // Sets contactlessCard, which makes exchangeAPDU prefer the contactless reader.
            contactlessCard = ctlsCardReader.detect() == CARD_DETECTED;
            return contactlessCard;
        } catch(NullPointerException e) {
            return false;
        }
    }

    @Override
    public void readMagneticCard(MagneticCardInfo cardInfo) {
        if (cardInfo == null) {
            return;
        }

        // Only non-null tracks are copied, so cardInfo fields for missing tracks keep their
        // earlier values.
        if (track1 != null) {
            cardInfo.setTrack1(track1);
        }

        if (track2 != null) {
            cardInfo.setTrack2(track2);
        }

        if (track3 != null) {
            cardInfo.setTrack3(track3);
        }
    }

    @Override
    public int resetICC() throws CardReaderException {
        if (iccCardReader != null) {
            try {
                return iccCardReader.reset();
            } catch (NullPointerException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
            }
        }
        // -1 means no contact reader is available; otherwise the reader's own reset result is
        // returned.
        return -1;
    }

    @Override
    public void powerOffCard() {
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCmd) {
        // Starts as 1 so that, with no detected card, no transmit is made and 1 is returned.
        int exchResult = 1;
        // The command bytes depend on contactlessCard, the same flag that picks the reader below.
        byte[] inBytes = apduCmd.buildArrayFromCommand(contactlessCard);
        ApduResult outApduResult = new ApduResult(new PosByteArray(), new PosByteArray());

        logApdu(apduCmd, true);
        long start = System.nanoTime();

        if (contactlessCard && ctlsCardReader != null) {
            exchResult = ctlsCardReader.transmitApdu(inBytes, outApduResult.getRep(), outApduResult.getSw());
        } else if (iccCard && iccCardReader != null) {
            exchResult = iccCardReader.transmitApdu(inBytes, outApduResult.getRep(), outApduResult.getSw());
        }

        // Measured in nanoseconds around the transmit only.
        apduCmd.setExecutionTime(System.nanoTime() - start);
        if (exchResult == APDU_EXCHANGE_STATUS_SUCCESS) {
            exchResult = 0;

            // The two status bytes go to swa and swb separately; a status shorter than two bytes
            // leaves the missing ones unset.
            if (outApduResult.getSw() != null) {
                if (outApduResult.getSw().len >= 1) {
                    apduCmd.setSwa(outApduResult.getSw().buffer[0]);
                }

                if (outApduResult.getSw().len >= 2) {
                    apduCmd.setSwb(outApduResult.getSw().buffer[1]);
                }
            }

            // With response data, dataIn is copied into a 256-byte buffer and dataOut becomes a
            // 256-byte buffer holding the reply: a 10-byte reply sets dataOutLen to 10 and fills
            // dataOut[0..9], with the rest left zero.
            if (outApduResult.getRep() != null && outApduResult.getRep().len > 0) {
                apduCmd.setDataOutLen(outApduResult.getRep().len);
                byte[] tmpMandatoryInBytes = new byte[256];
                if (apduCmd.getDataIn() != null) {
                    System.arraycopy(apduCmd.getDataIn(), 0, tmpMandatoryInBytes, 0, apduCmd.getDataIn().length);
                }
                apduCmd.setDataIn(tmpMandatoryInBytes);
                apduCmd.setDataOut(new byte[256]);
                System.arraycopy(outApduResult.getRep().buffer, 0, apduCmd.getDataOut(), 0, outApduResult.getRep().len);
            }
            // Le is reset to 0 after every successful exchange, with or without response data.
            apduCmd.setLe(0);
        } else {
            // Any non-zero transmit result becomes 1, so callers see only 0 or 1.
            exchResult = 1;
        }

        // Logged before and after the exchange: formattedIn is true for the outgoing command and
        // false for the result.
        logApdu(apduCmd, false);

        return exchResult;
    }

    @Override
    public void logApdu(APDUCommand apduCommand, boolean formattedIn) {
        Logger.instance().d(TAG, apduCommand, new APDUFormatter(formattedIn));
    }
}
