/*
 * Bridges the terminal's card-reader interface to the ex API's magnetic, contact (ICC) and
 * contactless (PICC) calls. enable opens the chosen readers, the polling methods record which
 * interface has a card, exchangeAPDU routes commands by those flags, and disable closes the
 * readers and clears the flags. Polls and APDU exchanges do nothing while the crypto device
 * reports its QR display as not idle. onlyContactless suppresses the magnetic and contact readers
 * in enable, disable and the polls, so it should be set before enable and kept until disable.
 */
package com.ralritro.usb;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.APDUFormatter;
import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.IcExApi;
import com.ex.trans.api.MagCardExApi;
import com.ex.trans.api.PiccExApi;
import com.ex.trans.api.SystemApi;
import com.ex.trans.api.jni.C_2;
import com.ex.trans.api.struct.ApduResp;
import com.ex.trans.api.struct.ApduSend;
import com.ralritro.usb.cryptodevice.P30CryptoDevice;

public class CardReader implements BaseCardReader {
    private final static String tag = "";

    private final P30CryptoDevice deviceStatus;
    private boolean onlyContactless = false;
    private boolean magEnabled;
    private boolean iccEnabled;
    private boolean ctlsEnabled;
    /**
     * Set by exchangeAPDU and cleared only by the three polls, so it stays true after an exchange
     * until the next poll.
     */
    private boolean busy = false;
    private boolean magCardPresent;
    private boolean ctlsCardPresent;
    private boolean iccCardPresent;

    private byte[] track1;
    private byte[] track2;
    private byte[] track3;

    public CardReader( P30CryptoDevice status) {
        deviceStatus = status;
    }

    /**
     * Scans backward counting '^' bytes; after the second one from the end it steps back over
     * digits and stops at the first non-digit, which is included in the copy. Example:
     * "%B12^NM^99" (length 10) stops on 'B' at index 1 and returns the 9 bytes "B12^NM^99".
     * Returns null unless two '^' are found; index 0 is never examined.
     */
    private byte[] extractTrack2( byte[] data,  int dataLen) {
         int count = 0;
        int pos = dataLen - 1;
        byte currDataByte ;
        while (pos > 0) {
            if (count < 2) {
                if (data[pos] == '^') {
                    count++;
                }
            } else {
                currDataByte = data[pos];
                if (currDataByte < '0' || currDataByte > '9') {
                    break;
                }
            }
            pos--;
        }
        if (count != 2) {
            return null;
        }
        byte[] result = new byte[dataLen - pos];
        System.arraycopy(data, pos, result, 0, result.length);
        return result;

    }

    private boolean isMagActive() {
        // never read mag in onlyContactless mode!
        return magEnabled && !onlyContactless;
    }

    private boolean isIccActive() {
        // never read icc in onlyContactless mode!
        return iccEnabled && !onlyContactless;
    }

    private void markBusy() {
        busy = true;
    }

    private void markIdle() {
        busy = false;
    }

    @Override
    public void enable( boolean magEnabled,  boolean iccEnabled,  boolean ctlsEnabled) throws CardReaderException {
        this.magEnabled = magEnabled;
        this.iccEnabled = iccEnabled;
        this.ctlsEnabled = ctlsEnabled;
        track1 = null;
        track2 = null;
        track3 = null;
        // open CTLS
        if (ctlsEnabled) {
             int ret;
            if ((ret = PiccExApi.PiccOpenEx_Api()) != 0x00) {
                Logger.instance().e(tag, "Error PiccOpenEx_Api() - " + ret);
                throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_OPEN);
            }
        }
        // open MAG
        if (isMagActive()) {
             int ret ;
            if ((ret = MagCardExApi.MagOpenEx_Api()) != 0x00) {
                Logger.instance().e(tag, "Error MagOpenEx_Api() - " + ret);
                throw new CardReaderException(CardReaderErrors.MAG_CANNOT_OPEN);
            }
        }
        // reset ICC
        if (isIccActive()) {
            int ret;
           // resetICC here always returns 0, so this branch never throws.
           if ((ret = resetICC()) != 0x00) {
                Logger.instance().e(tag, "Error resetICC() - " + ret);
                throw new CardReaderException(CardReaderErrors.ICC_CANNOT_OPEN);
            }
        }

    }

    @Override
    public void disable() throws CardReaderException {
        ctlsCardPresent = false;
        magCardPresent = false;
        iccCardPresent = false;
        track1 = null;
        track2 = null;
        track3 = null;
        // close CTLS
        if (ctlsEnabled) {
             int ret;
            if ((ret = PiccExApi.PiccCloseEx_Api()) != 0x00) {
                Logger.instance().e(tag, "Error PiccCloseEx_Api() - " + ret);
                throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_CLOSE);
            }
        }
        if (isIccActive()) {
            // power off ICC
            IcExApi.IccPowerOffEx_Api(0x00);
        }
        // close MAG
        if (isMagActive()) {
             int ret;
            if ((ret = MagCardExApi.MagCloseEx_Api()) != 0x00) {
                Logger.instance().e(tag, "Error MagCloseEx_Api() - " + ret);
                throw new CardReaderException(CardReaderErrors.MAG_CANNOT_CLOSE);
            }
        }
    }

    @Override
    public boolean magneticCardSwiped() {
        // Clears busy and pauses in Delay_Api before asking the reader, so each poll blocks even
        // when no card is present; a zero return means a card was swiped.
        if (isMagActive() && deviceStatus.isQrIdle()) {
            markIdle();
            SystemApi.Delay_Api( 500);
            boolean ret = MagCardExApi.MagSwipedEx_Api() == 0x00;
            magCardPresent = ret;
            return ret;
        }
        return false;
    }

    @Override
    public boolean cardInserted() {
        // Same gating and pause as the swipe poll, for contact slot 0.
        if (isIccActive() && deviceStatus.isQrIdle()) {
            markIdle();
            SystemApi.Delay_Api( 500);
             boolean ret = IcExApi.IccDetectEx_Api(0x00) == 0x00;
            iccCardPresent = ret;
            return ret;
        }
        return false;
    }

    @Override
    public boolean ctlsCardTapped() {
        if (ctlsEnabled && deviceStatus.isQrIdle()) {
            markIdle();
            SystemApi.Delay_Api( 500);
            byte[] cardType = new byte[8];
            byte[] serialNo = new byte[16];
            int ret=0;
            // On success the 8-byte type and 16-byte serial buffers are filled and logged. Return
            // 3 is logged as a card conflict, -1 gives false without logging, and any other
            // nonzero code is logged.
            ret = PiccExApi.PiccCheckEx_Api( 0x00, cardType, serialNo);
            if (ret != 0x00) {
                if (ret == 3) {
                    Logger.instance().e(tag, "several cards conflict ");
                } else if(ret!= -1) {
                    Logger.instance().e(tag, "detect error value:" + ret);
                }
                return false;
            } else {
                Logger.instance().i(tag, "check success: cardType" + HexCodec.bytesToHex(cardType, 0, cardType.length));
                Logger.instance().i(tag, "check success: serialNo" + HexCodec.bytesToHex(serialNo, 0, serialNo.length));
                ctlsCardPresent = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean cardInside() {
        return false;
    }

    @Override
    public void readMagneticCard( final MagneticCardInfo magCardinfo) {
        Logger.instance().v(tag, "readMagneticCard");
        if (magCardinfo == null) {
            return;
        }
        byte[] szTrack2 = new byte[2048];
        byte[] sLen = new byte[2];
         int ret;
        if ((ret = MagCardExApi.MagReadEx_Api( szTrack2, sLen)) == 0x31) {
            byte[] trackData = extractTrack2( szTrack2, C_2.lArry2short(sLen));
            if ((track1 = trackData) != null) {
                magCardinfo.setTrack1(trackData);
            }
        }
    }

    @Override
    public int resetICC() throws CardReaderException {
        return 0;
    }

    /**
     * Returns 0 on success and 1 when the QR display is not idle or the reader does not report a
     * good read; marks the reader busy.
     */
    @Override
    public int exchangeAPDU( final APDUCommand command) {
        Logger.instance().v(tag, "" + deviceStatus.isQrIdle());
        if (deviceStatus.isQrIdle()) {
            markBusy();
            byte[] dataSend = command.buildArrayFromCommand(ctlsCardPresent);
             int sendLength = dataSend.length;
            ApduSend send = new ApduSend();
            ApduResp recv = new ApduResp();

            Logger.instance().d(tag, "sendLength:" + sendLength + ",send:" + HexCodec.bytesToHex(dataSend, 0, dataSend.length));
            // The first four bytes are the ISO 7816 header: class, instruction and two parameters.
            System.arraycopy(dataSend, 0, send.Command, 0, 4);
            // Four bytes mean no data and no Le; five bytes carry only Le in byte 4.
            if (sendLength == 4) {
                send.Lc = 0;
                send.Le = 0;
            }
            if (sendLength == 5) {
                send.Lc = 0;
                send.Le = dataSend[4];
            }
            // Longer commands carry Lc in byte 4, then Lc data bytes, then an optional Le.
            // Example: 00 A4 04 00 07, 7 data bytes, 00 is 13 bytes, so lc = 7, 13 - 5 - 7 = 1 and
            // Le = dataSend[12].
            if (sendLength > 5) {
                // The length byte is unsigned, so 128 to 255 data bytes are sent as they are.
                int lc = dataSend[4] & 0xFF;
                send.Lc = lc;
                System.arraycopy(dataSend, 5, send.DataIn, 0, lc);
                if (sendLength - 5 - lc > 0) {
                    send.Le = dataSend[5 + lc];
                } else if (sendLength - 5 - lc == 0) {
                    send.Le = 0;
                }
            }
            Logger.instance().d(tag, command, new APDUFormatter(true));
            final long timeStart = System.nanoTime();
            // Contactless wins when both flags are set; with neither set nothing is sent.
            if (ctlsCardPresent) {
                PiccExApi.PiccIsoCommandEx_Api( send, recv);
            } else if (iccCardPresent) {
                IcExApi.IccIsoCommandEx_Api(0x00, send, recv);
            }

            final long timeElapsed = System.nanoTime() - timeStart;
            // The execution time, in nanoseconds, is stored even when the exchange then fails.
            command.setExecutionTime(timeElapsed);
            if (recv.getReadCardDataOk() != 1) {
                return 1;
            }
            command.setSwa(recv.getsWA());
            command.setSwb(recv.getsWB());
            command.setDataOutLen(recv.getLenOut());
            command.setDataOut(new byte[recv.getLenOut()]);
            System.arraycopy(recv.getDataOut(), 0x00, command.getDataOut(), 0x00, recv.getLenOut());
            return 0;
        }
        return 1;
    }

    @Override
    public void powerOffCard() {
        IcExApi.IccPowerOffEx_Api(0x00);
    }

    @Override
    public boolean isEnableContactlessReader( final Context context) {
        return false;
    }

    @Override
    public void logApdu( final APDUCommand command,  boolean verbose) {
        Logger.instance().d(tag, command, new APDUFormatter(verbose));
    }

    public void setOnlyContactless( boolean isOnlyContactless) {
        // Takes effect at the next enable, disable or poll.
        this.onlyContactless = isOnlyContactless;
        Logger.instance().v(tag, "isOnlyContactless = " + isOnlyContactless);
    }

    public boolean isBusy() {
        return busy;
    }
}
