/*
 * Adapts the SDK magnetic, contact and contactless card clients to BaseCardReader. enable records
 * which readers are in use and starts an asynchronous swipe whose callbacks fill a shared track
 * buffer and set a flag that magneticCardSwiped polls. readMagneticCard copies the tracks out and
 * clears that flag. ctlsCardTapped remembers whether a contactless card was detected, and
 * exchangeAPDU uses this to route each command to the RF or contact card. disable stops only the
 * readers recorded by the last enable call.
 */
package com.torrovik.cardterminal.hal.k10;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.APDUFormatter;
import com.torrovik.utils.logger.Logger;
import com.pos.sdk.iccard.IcCardClient;
import com.pos.sdk.magcard.MagCardClient;
import com.pos.sdk.magcard.MagCardData;
import com.pos.sdk.magcard.SwipeListener;
import com.pos.sdk.rfcard.RfCardService;
import app.util.codec.ByteUtils2;

public class CardReader implements BaseCardReader {

    private static final String TAG = "CardReader";

    private boolean enableMagnetic;
    private boolean enableICC;
    private boolean enableCTLS;
    /**
     * Set by ctlsCardTapped and cleared by disable; exchangeAPDU sends to the RF card while true
     * and to the contact card otherwise.
     */
    private boolean contactlessCard;

    /**
     * Success, fail and exception callbacks set this true, while timeout, cancel and
     * readMagneticCard set it false. A true value therefore reports that a swipe event happened,
     * not that new tracks were stored.
     */
    private boolean magneticCardSwiped      = false;

    private MagCardClient magCardDevice;
    private IcCardClient icCardDevice;
    private RfCardService rfCardDevice;

    /**
     * Written only by the success callback and copied out by readMagneticCard, so it holds the
     * tracks of the last successful swipe.
     */
    private MagneticCardInfo cardInfo = new MagneticCardInfo();

    private void enableMagnetic(){
        // The callbacks arrive from the SDK after this call returns; the flag they set is read
        // later by magneticCardSwiped.
        magCardDevice.startSwipe(60 * 1000, true, new SwipeListener.SwipeListenerStub() {
            @Override
            public void onSwipeCardSuccess(MagCardData magCardData) throws RemoteException {
                Logger.instance().i(TAG, "Magnetic card was success");

                // Clearing first keeps tracks from an earlier card out of the new data.
                cardInfo.clear();
                cardInfo.setTrack1(magCardData.getTrack1().getBytes());
                cardInfo.setTrack2(magCardData.getTrack2().getBytes());
                cardInfo.setTrack3(magCardData.getTrack3().getBytes());

                magneticCardSwiped = true;
            }

            @Override
            public void onSwipeCardFail() throws RemoteException {
                Logger.instance().i(TAG, "Magnetic card was fail");
                magneticCardSwiped = true;
            }

            @Override
            public void onSwipeCardTimeout() throws RemoteException {
                Logger.instance().i(TAG, "Magnetic card was timeout");
                magneticCardSwiped = false;
            }

            @Override
            public void onSwipeCardException(int code) throws RemoteException {
                Logger.instance().i(TAG, "Magnetic card was error: "+code);
                magneticCardSwiped = true;
            }

            @Override
            public void onCancelSwipeCard() throws RemoteException {
                Logger.instance().i(TAG, "Magnetic card was cancel");
                magneticCardSwiped = false;
            }
        });
    }


    public CardReader(MagCardClient magCardDevice, IcCardClient icCardDevice, RfCardService rfCardDevice) {
        this.magCardDevice          = magCardDevice;
        this.icCardDevice           = icCardDevice;
        this.rfCardDevice           = rfCardDevice;

    }

    /**
     * Only the magnetic reader is started here; the ICC and CTLS flags are just stored, so that
     * disable can power those readers off, while cardInserted and ctlsCardTapped poll them
     * directly.
     */
    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException {

        Logger.instance().i(TAG, "enable enableMagnetic = "+enableMagnetic +" enableICC = "+enableICC+" enableCTLS = "+enableCTLS);

        this.enableMagnetic = enableMagnetic;
        this.enableICC = enableICC;
        this.enableCTLS = enableCTLS;

        if(enableMagnetic) {

            enableMagnetic();
        }
    }

    @Override
    public void disable() throws CardReaderException {
        Logger.instance().i(TAG, "disable");

        // Resetting this sends the next exchangeAPDU to the contact card until a new tap is
        // detected.
        contactlessCard = false;

        if (this.enableMagnetic) {

            magCardDevice.stopSwipe();
        }

        if(this.enableICC) {
            icCardDevice.powerOff();
        }

        if(this.enableCTLS) {
            rfCardDevice.powerOff();
        }
    }

    @Override
    public boolean magneticCardSwiped() throws CardReaderException {
        return magneticCardSwiped;
    }

    @Override
    public boolean cardInserted() throws CardReaderException {
        return icCardDevice.isInserted();
    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        // The detect result is kept even when false is returned; a detected card whose type is
        // null returns false but still routes later APDUs to the RF card.
        contactlessCard = rfCardDevice.detect();

        if (contactlessCard) {

            Object cardType = rfCardDevice.getCardType();

            if(cardType != null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean cardInside() throws CardReaderException {

        return icCardDevice.isInserted();
    }

    /**
     * Returns false for any context.
     */
    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    @Override
    public void readMagneticCard(MagneticCardInfo cardInfo) throws CardReaderException {
        Logger.instance().i(TAG, "readMagneticCard");
        // The caller's object receives the stored tracks; the flag is then cleared so the next
        // poll waits for a new swipe event.
        cardInfo.setTrack1(this.cardInfo.getTrack1());
        cardInfo.setTrack2(this.cardInfo.getTrack2());
        cardInfo.setTrack3(this.cardInfo.getTrack3());

        magneticCardSwiped = false;
    }

    @Override
    public int resetICC() throws CardReaderException {
        // The reset answer is only logged; a null or empty answer gives -1, any other gives 0.
        byte[] data = icCardDevice.reset();
        if(data == null || data.length == 0) {
            Logger.instance().i(TAG, "data = null");
            return -1;
        }
        Logger.instance().i(TAG, "data = "+ ByteUtils2.toHex(data));

        return 0;
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCmd) throws CardReaderException {
        Logger.instance().i(TAG, "exchangeAPDU contactlessCard = "+contactlessCard);

        Logger.instance().d(TAG, apduCmd, new APDUFormatter(true));

        byte[] data;
        // The flag passed to buildArrayFromCommand tells it which interface the command is for.
        if (contactlessCard) {
            data = rfCardDevice.transceive(apduCmd.buildArrayFromCommand(true));
        } else {
            data = icCardDevice.transceive(apduCmd.buildArrayFromCommand(false));
        }

        // A response must hold at least the two status bytes, otherwise -1 is returned and apduCmd
        // is left unchanged.
        if(data == null || data.length < 2) {
            Logger.instance().i(TAG, "data = null");
            return -1;
        }

        byte[] dataRec = data;

        // last two bytes are the status words
        byte swa = dataRec[data.length - 2];
        byte swb = dataRec[data.length - 1];

        // For example, a 5-byte response 01 02 03 90 00 gives swa 0x90, swb 0x00 and a 3-byte
        // dataOut; a bare 90 00 gives an empty dataOut.
        byte[] dataOut = new byte[dataRec.length - 2];
        System.arraycopy(dataRec, 0, dataOut, 0, dataOut.length);


        apduCmd.setSwa(swa);
        apduCmd.setSwb(swb);
        apduCmd.setDataOut(dataOut);
        apduCmd.setDataOutLen(dataOut.length);

        Logger.instance().d(TAG, apduCmd, new APDUFormatter(false));

        return 0;
    }

    /**
     * Does nothing; readers are powered off only in disable.
     */
    @Override
    public void powerOffCard() throws CardReaderException {
    }

    @Override
    public void logApdu(APDUCommand command, boolean send) {
        Logger.instance().d(TAG, command, new APDUFormatter(send));
    }
}
