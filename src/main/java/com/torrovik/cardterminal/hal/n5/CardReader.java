/*
 * Connects the terminal's card-reader interface to the device SDK for contact and contactless
 * chips, and to Ddi calls for the magnetic stripe. enable powers on the chosen slots, and disable
 * powers them off using the flags from the last enable. A detection call (ctlsCardTapped,
 * cardInserted or cardInside) records the slot and fetches its chip handler. resetICC,
 * exchangeAPDU and powerOffCard then use that handler, so detection has to come first. A swipe
 * found by magneticCardSwiped is held in a static record until readMagneticCard copies it out and
 * clears it.
 */
package com.torrovik.cardterminal.hal.n5;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.APDUFormatter;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.device.reader.CardReaderApi;
import com.dorvovan.oaf.apiv3.device.reader.SlotType;
import com.obmelio.ddiinterface.Ddi;

public class CardReader implements BaseCardReader {
    private static final String TAG = CardReader.class.getCanonicalName();
    private final DeviceEngine deviceEngine;
    private final CardReaderApi cardReader;
    /**
     * Chip handler for the slot last detected; it stays null until a detection call succeeds.
     */
    private com.dorvovan.oaf.apiv3.card.cpu.CpuCard cpuCardHandler;
    /**
     * Slot of the last detected card, ICC1 or RF. It decides whether exchanges activate first and
     * whether the card is powered off or removed.
     */
    private SlotType cardType = null;
    private boolean enableMagnetic, enableICC, enableCTLS;
    /**
     * True once the contactless card has been activated. disable resets it, so the next exchange
     * activates the card again.
     */
    private boolean activated;
    /**
     * Static, so a swipe stored through one instance is read by whichever instance calls
     * readMagneticCard.
     */
    private static MagneticCardInfo magneticCardInfo;

    public CardReader(CardReaderApi cardReader, DeviceEngine deviceEngine) {
        this.cardReader = cardReader;
        this.deviceEngine = deviceEngine;
    }

    @Override
    public void enable(boolean magnetic, boolean icc, boolean ctls) {
        enableMagnetic = magnetic;
        enableICC = icc;
        enableCTLS = ctls;
        // Closing before opening lets enable be called again while the stripe reader is already
        // open.
        if (magnetic) {
            Ddi.ddi_mag_close();
            Ddi.ddi_mag_open();
            Ddi.ddi_mag_clear();
        }
        if (icc) {
            cardReader.powerOn(SlotType.ICC1);
        }
        if (ctls) {
            cardReader.powerOn(SlotType.RF);
        }
    }

    @Override
    public void disable() {
        activated = false;
        if (enableMagnetic) {
            Ddi.ddi_mag_clear();
            Ddi.ddi_mag_close();
        }
        if (enableICC) {
            cardReader.powerOff(SlotType.ICC1);
        }
        if (enableCTLS) {
            cardReader.powerOff(SlotType.RF);
        }
        // The card is powered off according to the last detected slot, whatever the enable flags
        // were.
        powerOffCard();
    }

    @Override
    public void readMagneticCard(MagneticCardInfo magneticCardInfo) {
        // Copies the three tracks from the last swipe into the caller's object, then clears the
        // stored record so the same swipe is not handed out twice.
        magneticCardInfo.setTrack1(CardReader.magneticCardInfo.getTrack1());
        magneticCardInfo.setTrack2(CardReader.magneticCardInfo.getTrack2());
        magneticCardInfo.setTrack3(CardReader.magneticCardInfo.getTrack3());
        CardReader.magneticCardInfo.clear();
    }

    @Override
    public boolean magneticCardSwiped() {
        // Each track gets a 512-byte buffer. A result of 0 or more counts as a swipe and replaces
        // the stored record; a negative result leaves the earlier record in place.
        byte[] track1 = new byte[512];
        byte[] track2 = new byte[512];
        byte[] track3 = new byte[512];
        int ret = Ddi.ddi_mag_read(track1, track2, track3);
        if (ret >= 0) {
            magneticCardInfo = new MagneticCardInfo();
            magneticCardInfo.setTrack1(track1);
            magneticCardInfo.setTrack2(track2);
            magneticCardInfo.setTrack3(track3);
        }
        return ret >= 0;
    }

    @Override
    public int resetICC() {
        AtrData atrData = new AtrData();
        boolean bRet;
        // Returns 0 only when the last detected card is in the contact slot and power-on succeeds.
        // It returns -1 otherwise, including when no card has been detected.
        if (cpuCardHandler != null && cardType == SlotType.ICC1) {
            bRet = cpuCardHandler.powerOn(atrData.getAtrData());
            if (!bRet) {
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    @Override
    public void logApdu(APDUCommand apdu, boolean request) {
        Logger.instance().d(TAG, apdu, new APDUFormatter(request));
    }

    @Override
    public int exchangeAPDU(APDUCommand apdu) {
        // A contactless card is activated once before its first exchange after detection or after
        // disable.
        if (cardType == SlotType.RF && !activated) {
            cpuCardHandler.activate();
            activated = true;
        }
        com.dorvovan.oaf.apiv3.card.cpu.CpuApdu cpuApdu = new com.dorvovan.oaf.apiv3.card.cpu.CpuApdu();
        cpuApdu.setP1(apdu.getP1());
        cpuApdu.setP2(apdu.getP2());
        cpuApdu.setLc(apdu.getLc());
        // An Le of 0xFF is passed to the SDK as 0; every other value is sent unchanged.
        cpuApdu.setLe(apdu.getLe() == 0xFF ? 0 : apdu.getLe());
        cpuApdu.setIns(apdu.getIns());
        cpuApdu.setCla(apdu.getCla());

        Logger.instance().d(TAG, apdu, new APDUFormatter(true));
        // Command data is copied up to the shorter of the two buffers, so a longer input is cut to
        // the SDK buffer size.
        System.arraycopy(apdu.getDataIn(), 0, cpuApdu.getDataIn(), 0, Math.min(apdu.getDataIn().length, cpuApdu.getDataIn().length));
        int result = cpuCardHandler.exchangeApdu(cpuApdu);
        // The SDK's Lc, Le, status words, response length and response bytes are written back into
        // the caller's APDU. Response bytes are cut to the caller's output buffer.
        apdu.setLc(cpuApdu.getLc());
        apdu.setLe(cpuApdu.getLe());
        apdu.setSwa(cpuApdu.getSw1());
        apdu.setSwb(cpuApdu.getSw2());
        apdu.setDataOutLen(cpuApdu.getRspLength());
        System.arraycopy(cpuApdu.getRspData(), 0, apdu.getDataOut(), 0, Math.min(apdu.getDataOut().length, cpuApdu.getRspData().length));
        Logger.instance().d(TAG, apdu, new APDUFormatter(false));
        // A failed contactless exchange restarts the reader with the same enable flags, which also
        // clears activated. The failure code is still returned to the caller.
        if (result < 0 && cardType == SlotType.RF) {
            disable();
            enable(this.enableMagnetic, this.enableICC, this.enableCTLS);
        }
        return result;
    }

    @Override
    public boolean ctlsCardTapped() {
        SlotType slotType = SlotType.RF;
        if (cardReader.detectCard(slotType)) {
            cardType = slotType;
            cpuCardHandler = deviceEngine.getCpuCard(slotType);
            return true;
        }
        return false;
    }

    @Override
    public boolean cardInserted() {
        SlotType slotType = SlotType.ICC1;
        if (cardReader.detectCard(slotType)) {
            cardType = slotType;
            cpuCardHandler = deviceEngine.getCpuCard(slotType);
            return true;
        }
        return false;
    }

    @Override
    public boolean cardInside() {
        // Checks only the contact slot. Like cardInserted, it updates the recorded slot and
        // handler when a card is found.
        return cardInserted();
    }

    @Override
    public void powerOffCard() {
        // A contact card is powered off; any other detected card, which here means contactless, is
        // removed through the handler.
        if (cpuCardHandler != null) {
            if (cardType == SlotType.ICC1) {
                cpuCardHandler.powerOff();
            } else {
                cpuCardHandler.remove();
            }
        }
    }
}
