/*
 * Reads contactless cards through the phone's NFC adapter for the terminal's card reader
 * interface. enable registers this object as the reader-mode callback of the current activity, and
 * Android then calls onTagDiscovered, which opens an IsoDep connection and records the result in
 * tappedStatus. ctlsCardTapped polls that status, and exchangeAPDU sends commands over the shared
 * isoDep connection and splits the status words from the data. After a failed exchange, reset
 * disables reader mode and enables it again with the last flags, so a new tap is needed. The
 * magnetic and contact calls return fixed values.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.torrovik.cardterminal.hal.APDULogEvent;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.logger.NativeLogger;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.io.IOException;

public class CardReader implements BaseCardReader, NfcAdapter.ReaderCallback {

    private static final String TAG = CardReader.class.getCanonicalName();
    /**
     * Remembered by enable so that reset can re-enable with the same settings.
     */
    private boolean enableMagnetic = false;
    private boolean enableICC = false;
    private boolean enableCTLS = false;
    /**
     * Null until enable, disable or onTagDiscovered sets it; ctlsCardTapped treats null as not
     * tapped, because null is neither ACTIVE nor ISO_DEP_CANNOT_CONNECT.
     */
    private TappedStatus tappedStatus;
    private enum TappedStatus {
        ACTIVE,
        INACTIVE,
        ISO_DEP_CANNOT_CONNECT
    }

    private NfcAdapter nfcAdapter = null;
    private IsoDep isoDep;


    /**
     * Closes the current connection and leaves reader mode, then registers again with the stored
     * flags; enable throws here if contactless was not requested.
     */
    private void reset() throws CardReaderException {
        disable();
        enable(enableMagnetic, enableICC, enableCTLS);
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        // A device without NFC hardware has no default adapter, so it reports false.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter == null) {
            return false;
        }

        return adapter.isEnabled();
    }

    @Override
    public void enable(boolean magneticSupport, boolean iccSupport, boolean ctlsSupport) throws CardReaderException {
        this.enableMagnetic = magneticSupport;
        this.enableICC = iccSupport;
        this.enableCTLS = ctlsSupport;

        // The flags are stored before this check, but only contactless is handled: a false
        // ctlsSupport throws even when magnetic or contact support was requested.
        if (ctlsSupport) {
                Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
                Activity activity = StateRouter.getInstance().getGlobalManager().getActivityManager().getActivity();

                nfcAdapter = NfcAdapter.getDefaultAdapter(context);

                // With no adapter, or with no live activity, enable returns without reader mode,
                // so ctlsCardTapped keeps returning false.
                if (nfcAdapter != null && activity != null && !activity.isDestroyed()) {
                    try {
                        // Blocks the calling thread for 200 ms; an interruption is ignored and
                        // enabling goes on.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        //noop
                    }
                    // Polls NFC-A and NFC-B only, and skips NDEF probing so each tag goes straight
                    // to onTagDiscovered.
                    nfcAdapter.enableReaderMode(activity, this,
                            NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                                    | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
                }

            } else {
                throw new CardReaderException(CardReaderErrors.EMULATOR_CLTS_DISABLE);
            }
    }

    @Override
    public void disable() throws CardReaderException {
        // Set first so ctlsCardTapped reports no card even if closing the connection throws.
        tappedStatus = TappedStatus.INACTIVE;

        try {
            if (isoDep != null) {
                isoDep.close();
            }
        }  catch (SecurityException exSc) {
            // A tag that is out of date is ignored
            if (!exSc.getMessage().contains("is out of date")) {
                throw new CardReaderException(CardReaderErrors.EMULATOR_ISO_DEP_CANNOT_CLOSE);
            }
        } catch (IOException exIo) {
            throw new CardReaderException(CardReaderErrors.EMULATOR_ISO_DEP_CANNOT_CLOSE);
        }

        // Reader mode is left only while the activity is alive; on a destroyed activity the call
        // is skipped.
        Activity activity = StateRouter.getInstance().getGlobalManager().getActivityManager().getActivity();
        if (nfcAdapter != null && activity != null && !activity.isDestroyed()) {
            nfcAdapter.disableReaderMode(activity);
        }
    }

    @Override
    public boolean magneticCardSwiped() {
        return false;
    }

    @Override
    public void readMagneticCard(MagneticCardInfo magneticCardInfo) {
        // NOT SUPPORTED
    }

    @Override
    public boolean cardInserted() {
        return false;
    }

    @Override
    public int resetICC() {
        // NOT SUPPORTED
        return 0;
    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        // A connect failure recorded by onTagDiscovered surfaces here as an exception and stays
        // until disable or the next tag.
        if (this.tappedStatus == TappedStatus.ISO_DEP_CANNOT_CONNECT) {
            throw new CardReaderException(CardReaderErrors.EMULATOR_ISO_DEP_CANNOT_CONNECT);
        }


        return this.tappedStatus == TappedStatus.ACTIVE;
    }

    @Override
    public boolean cardInside() {
        return false;
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCommand) throws CardReaderException {
            if (isoDep != null && isoDep.isConnected()) {

                try {
                    byte[] vCommand = apduCommand.buildArrayFromCommand(true);
                    byte[] vResponse;

                    // The elapsed nanoTime difference is stored on the command in nanoseconds.
                    long executionTime = System.nanoTime();

                    /*
                     * Send APDU command and receive returned response
                     */
                    vResponse = isoDep.transceive(vCommand);

                    executionTime = System.nanoTime() - executionTime;

                    apduCommand.setExecutionTime(executionTime);

                    /*
                     * After receiving the response must to take apart into
                     * fields of the APDUCommand class
                     */
                    if (vResponse != null && vResponse.length >= 2) {

                        // The last two bytes are SW1 and SW2; a 20-byte response ending 90 00
                        // gives swa 0x90, swb 0x00 and dataOutLen 18.
                        apduCommand.setSwa(vResponse[vResponse.length - 2]);

                        apduCommand.setSwb(vResponse[vResponse.length - 1]);

                        // When data out was received,
                        // get the value (vResponse.length-2) (-2 for SW1, SW2)
                        apduCommand.setDataOutLen(vResponse.length - 2);

                        // Input data is copied into a fresh 256-byte array before it is stored
                        // back.
                        byte[] vTmpDataIn = new byte[256];

                        if (apduCommand.getDataIn() != null) {
                            System.arraycopy(apduCommand.getDataIn(), 0, vTmpDataIn, 0, apduCommand.getDataIn().length);
                        }

                        apduCommand.setDataIn(vTmpDataIn);

                        // Set new value to DataOut array
                        byte[] vTmpDataOut = new byte[Math.max(256, vResponse.length - 2)];

                        // At least 256 bytes, or larger for long responses: a 300-byte response
                        // gets a 298-byte buffer.
                        apduCommand.setDataOut(vTmpDataOut);

                        // Copy only the data out, without SW1/SW2
                        System.arraycopy(vResponse, 0, apduCommand.getDataOut(), 0, vResponse.length - 2);

                        // Reset Le
                        apduCommand.setLe(0);

                        return 0;
                    } else {
                        // A null or one-byte response is rejected without a reset.
                        throw new CardReaderException(CardReaderErrors.APDU_EMPTY_RESPONSE);
                    }
                } catch (IOException e) {
                  // The reader is reset before the error is thrown, so the card must be tapped
                  // again.
                  reset();
                  throw new CardReaderException(CardReaderErrors.APDU_ERROR);
                }
            } else {
                reset();
                throw new CardReaderException(CardReaderErrors.EMULATOR_ISO_DEP_NOT_CONNECT);
            }
    }

    @Override
    public void powerOffCard() {
        // NOT SUPPORTED
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        isoDep = IsoDep.get(tag);
        try {
            isoDep.connect();
            // Each transceive waits up to 2000 ms.
            isoDep.setTimeout(2000);
        } catch (IOException e) {
            // Recorded so that the next ctlsCardTapped throws rather than returning false.
            tappedStatus = TappedStatus.ISO_DEP_CANNOT_CONNECT;
            e.printStackTrace();
            return;
        }

        tappedStatus = TappedStatus.ACTIVE;
    }

    @Override
    public void logApdu(APDUCommand apduCommand, boolean request) {
        // The request flag selects a request or a response log event.
        if (request) {
            NativeLogger.post(APDULogEvent.req(apduCommand, StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()));
        } else {
            NativeLogger.post(APDULogEvent.rsp(apduCommand, StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()));

        }
    }
}
