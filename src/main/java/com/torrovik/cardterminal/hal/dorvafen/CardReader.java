/*
 * Drives a contact chip reader, a contactless reader and a magnetic stripe reader as one
 * card-entry point. enable starts asynchronous searches. A listener callback that reports success
 * stops all three searches and sets a volatile flag (swiped, dipped or tapped), and the polling
 * methods return that flag. Swiped track data goes into a static holder that readMagneticCard
 * hands out and then clears. exchangeAPDU picks a CPU card handler from whichever flag is set,
 * powers it on once per session tracked by handlerIsActive, and maps the APDU to and from the
 * device's card info structure. disable clears the flags, stops searching and powers the card off.
 */
package com.torrovik.cardterminal.hal.dorvafen;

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
import com.dorvafen.yapi.card.cpu.CPUCardHandler;
import com.dorvafen.yapi.card.cpu.CPUCardInfo;
import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.yapi.device.reader.icc.OnSearchIccCardListener;
import com.dorvafen.yapi.device.reader.mag.IMagCardReader;
import com.dorvafen.yapi.device.reader.mag.MagCardInfo;
import com.dorvafen.yapi.device.reader.mag.OnSearchMagCardListener;
import com.sdk.common.logics.common.staterouter.StateRouter;

public class CardReader implements BaseCardReader {
    private static final String TAG = CardReader.class.getName();

    /**
     * Both chip readers come from the same helper call and differ only in the number passed to it
     * in the constructor.
     */
    IccCardReader icReader;
    IccCardReader rfReader;
    private final OnSearchIccCardListener rfListener;
    private final OnSearchIccCardListener icListener;
    IMagCardReader magReader;

    private final OnSearchMagCardListener magListener;

    /**
     * Static, so every CardReader instance shares one track holder, and a swipe's tracks stay in
     * it until readMagneticCard clears it.
     */
    private static BaseCardReader.MagneticCardInfo magneticCardInfo = new BaseCardReader.MagneticCardInfo();

    private static final String LOGIN = "00000000";

    /**
     * These flags are written by listener callbacks and read by the polling methods, so volatile
     * makes each write visible to readers on other threads.
     */
    volatile Boolean tapped = false;
    volatile Boolean dipped = false;
    volatile Boolean swiped = false;
    /**
     * Set by exchangeAPDU once the card is powered on and cleared by powerOffCard, so that
     * power-on runs only on the first exchange after a card is detected.
     */
    Boolean handlerIsActive = false;

    private CPUCardHandler cpuCardHandler;

    /**
     * The listeners are final, so they must be assigned here. Any RemoteException while the
     * readers are obtained, track checking is enabled or the device service call runs aborts
     * construction as a RuntimeException.
     */
    public CardReader() {
        try {
            Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
            icReader = DeviceHelper.getIccCardReader(1, context);
            rfReader = DeviceHelper.getIccCardReader(7, context);

            magReader = DeviceHelper.getMagCardReader(context);
            magReader.enableTrackCheck(true);
            DeviceHelper.getDeviceService(context).execute(new Bundle(), LOGIN);

            magListener = new OnSearchMagCardListener.Stub() {

                @Override
                public void onSearchResult(int retCode, MagCardInfo magTrackData) throws RemoteException {
                    // A successful swipe stops all three searches. A non-zero retCode leaves the
                    // other readers searching.

                    if (retCode == 0) {
                        // If a track is null, that field of the shared holder is left untouched
                        // and keeps whatever value it had since the last clear.
                        stopSearch();
                        if (magTrackData.getTrack1() != null) {
                            magneticCardInfo.setTrack1(magTrackData.getTrack1().getBytes());
                        }
                        if (magTrackData.getTrack2() != null) {
                            magneticCardInfo.setTrack2(magTrackData.getTrack2().getBytes());
                        }
                        if (magTrackData.getTrack3() != null) {
                            magneticCardInfo.setTrack3(magTrackData.getTrack3().getBytes());
                        }
                        swiped = true;
                    }
                }
            };
            // Any successful search stops all readers, but only a CPUCARD result sets tapped. For
            // other card types the searches end with no flag raised, and the caller has to call
            // enable again.
            rfListener = new OnSearchIccCardListener.Stub() {
                @Override
                public void onSearchResult(int retCode, Bundle info) throws RemoteException {
                    if (retCode == 0) {
                        stopSearch();
                        String type = info.getString("CardType");
                        if ("CPUCARD".equals(type)) {
                            Logger.instance().v(TAG, "Card tapped");
                            tapped = true;
                        }
                    }
                }
            };

            // Same as the contactless listener, except that it raises dipped for the contact slot.
            icListener = new OnSearchIccCardListener.Stub() {
                @Override
                public void onSearchResult(int retCode, Bundle info) throws RemoteException {
                    if (retCode == 0) {
                        stopSearch();
                        String type = info.getString("CardType");
                        if ("CPUCARD".equals(type)) {
                            Logger.instance().v(TAG, "Card dipped");
                            dipped = true;
                        }
                    }
                }
            };
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stops all three searches no matter which ones were started. A RemoteException from one
     * reader skips the readers after it.
     */
    private void stopSearch() throws RemoteException {
        icReader.stopSearch();
        rfReader.stopSearch();
        magReader.stopSearch();
    }

    private void disableFlags(){
        tapped = false;
        dipped = false;
        swiped = false;
    }

    /**
     * Only the requested interfaces are searched, in the order contactless, contact, magnetic. A
     * RemoteException is only logged, and any search after the failing one is never started.
     */
    @Override
    public void enable(boolean mag, boolean icc, boolean rf) throws CardReaderException {
        try {
            if (rf) {
                rfReader.searchCard(rfListener, 100, new String[]{"CPUCARD"});
            }
            if (icc) {
                icReader.searchCard(icListener, 100, new String[]{"CPUCARD"});
            }
            if (mag) {
                magReader.searchCard(magListener, 100, new Bundle());
            }
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void disable() {
        try {
            // Flags are cleared first, so polling stops reporting the old card even if stopSearch
            // throws. A throw there also skips powerOffCard, because both calls share one try
            // block.
            disableFlags();
            stopSearch();
            powerOffCard();
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean magneticCardSwiped() {
        return this.swiped;
    }

    @Override
    public boolean cardInserted() throws CardReaderException {
        return this.dipped;
    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        return this.tapped;
    }

    /**
     * Asks the contact reader for physical card presence instead of reading the dipped flag. Any
     * failure is reported as ICC_CANNOT_RESET.
     */
    @Override
    public boolean cardInside() throws CardReaderException {
        try {
           return this.icReader.isCardExists();
        } catch (Exception e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public void readMagneticCard(BaseCardReader.MagneticCardInfo magneticCardInfo) {
        // The caller's object receives the three tracks from the shared holder, and the holder is
        // then cleared. A second call without a new swipe therefore yields the cleared values.
        magneticCardInfo.setTrack1(this.magneticCardInfo.getTrack1());
        magneticCardInfo.setTrack2(this.magneticCardInfo.getTrack2());
        magneticCardInfo.setTrack3(this.magneticCardInfo.getTrack3());
        this.magneticCardInfo.clear();
    }

    @Override
    public int resetICC() {
        // Returns 0 without touching any reader; the card is powered on lazily by exchangeAPDU
        // instead.
        return 0;
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCommand) throws CardReaderException {
        // If both flags are set, the contactless handler wins because it is assigned second. If
        // neither is set, the handler from an earlier exchange is reused. The return value is 0 on
        // every path, so the outcome must be read from apduCommand, and any exception is rethrown
        // as APDU_ERROR.
        logApdu(apduCommand, true);
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
        try {
            if (this.dipped) {
               cpuCardHandler = DeviceHelper.getCpuCardHandler(icReader, context);
            }
            if (this.tapped) {
                cpuCardHandler = DeviceHelper.getCpuCardHandler(rfReader, context);
            }
            if (cpuCardHandler == null) {
                Logger.instance().v(TAG, "cpuCardHandler == null");
                return 0;
            }

            if (!this.handlerIsActive) {
                // The power-on call gets a 16-byte buffer. Here a return code of 0 is taken as
                // power-on failure, and any other value marks the handler active so later
                // exchanges skip this step.
                int retCode =  cpuCardHandler.readCardData(new byte[16]);
                if (retCode == 0) {
                    Logger.instance().v(TAG, "Power On Fail");
                    return 0;
                } else {
                    handlerIsActive = true;
                }
            }

            // Maps CLA to card type, INS to status, P1 to key index, P2 to algorithm and Lc to
            // timeout. Le goes to max length, except that 0xFF is sent as 0 (for example, Le 0x20
            // stays 0x20). A DataIn longer than the info's data buffer makes arraycopy throw,
            // which surfaces as APDU_ERROR.
            CPUCardInfo cardInfo = new CPUCardInfo();
            cardInfo.setKeyIndex(apduCommand.getP1());
            cardInfo.setAlgorithm(apduCommand.getP2());
            cardInfo.setTimeout(apduCommand.getLc()); 
            cardInfo.setMaxLength(apduCommand.getLe() == 0xFF ? 0 : apduCommand.getLe()); 
            cardInfo.setCardStatus(apduCommand.getIns());
            cardInfo.setCardType(apduCommand.getCla());
            System.arraycopy(apduCommand.getDataIn(), 0, cardInfo.getData(), 0, apduCommand.getDataIn().length);

            int resultCode = cpuCardHandler.transceive(cardInfo);

            // Results map back as mode to SWA, slot to SWB and length to DataOutLen. DataOutLen
            // was just set to the info's length, so the min copies exactly that many bytes; a
            // DataOut array shorter than that throws and becomes APDU_ERROR.
            apduCommand.setLc(cardInfo.getTimeout());
            apduCommand.setLe(cardInfo.getMaxLength());
            apduCommand.setSwa(cardInfo.getMode());
            apduCommand.setSwb(cardInfo.getSlot());
            apduCommand.setDataOutLen(cardInfo.getLength());
            System.arraycopy(cardInfo.getResponse(), 0, apduCommand.getDataOut(), 0, Math.min(apduCommand.getDataOutLen(), cardInfo.getLength()));
            
            // The response is logged before resultCode is checked, so a failed exchange is still
            // logged with whatever the info structure returned.
            logApdu(apduCommand, false);
            
            if (resultCode != 0) {
                Logger.instance().v(TAG, "Exchange Fail!");
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.instance().v(TAG, "Exchange Fail!");
            throw new CardReaderException(CardReaderErrors.APDU_ERROR);

        }
        return 0;
    }


    @Override
    public void powerOffCard() {
        try {
            // The handler stays assigned after power-off. Any exception, including one from
            // calling disable before any exchange has created a handler, is swallowed and leaves
            // handlerIsActive unchanged.
            this.cpuCardHandler.powerOff();
            this.handlerIsActive = false;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        // Returns false whatever context is passed.
        return false;
    }

    @Override
    public void logApdu(APDUCommand cmd, boolean direction) {
        // exchangeAPDU passes true for the outgoing command and false for the response, and
        // APDUFormatter receives that direction.
        Logger.instance().d(TAG, cmd, new APDUFormatter(direction));
    }
}
