package com.mf.mpos.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.pinpad.hal.Mp70Led;
import com.torrovik.pinpad.hal.PinpadBuzzer;
import com.torrovik.common.APDUCommand;
import com.torrovik.pinpad.hal.Mp70CardReader;
import com.torrovik.pinpad.hal.Mp70UsbLink;
import com.dorvafen.ysdk.ChipCard;
import com.dorvafen.ysdk.StandInMp70Reader;
import com.mf.mpos.pub.PosConstants.ConnectType;
import com.mf.mpos.pub.PosConstants.PinpadStatus;
import com.mf.mpos.pub.result.PinpadStatusResult;
import com.mf.mpos.pub.result.SystemInfoResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The external PIN pad over its USB serial link: Controller connects to the reader stand-in as the
 * pin pad's open does; its serial number, a chip card and a swipe through the pin pad's card
 * reader, a PIN typed on it, its LED and its beeper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Mp70UsbLink.LinkedUsbManager.class)
public class PinpadReaderTest {
    static final StandInMp70Reader reader = new StandInMp70Reader("000011112222333", "1.0.4", "MP70");
    private static final byte[] AID = {(byte) 0xA0, 0, 0, 0, 3, 0x10, 0x10};
    private static final byte[] FCI = {0x6F, 0x04, (byte) 0x84, 0x02, 0x10, 0x10};

    @Before
    public void connect() {
        Mp70UsbLink.reader = reader;
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(Mp70UsbLink.mp70(), true);
        Controller.init(context, ConnectType.SERIAL_PORT, 0);
        assertTrue(Controller.connectPos("").connected);
    }

    @After
    public void disconnect() {
        Controller.disconnectPos();
        Controller.destroy();
    }

    @Test
    public void readsTheSerialNumberAndSetsTheClock() {
        SystemInfoResult info = Controller.readPosInfoDetail();
        assertEquals("000011112222333", info.serialNo);
        assertEquals("MP70", info.model);
        assertEquals(PosConstants.ErrorCode2.NOERROR, Controller.setDateTime("20261216093000").resultCode);
        assertEquals("20261216093000", reader.getClock());
    }

    @Test
    public void exchangesAnApduWithTheChipCard() {
        reader.insert(new ChipCard(new byte[]{0x3B, 0x00}).withApplication(AID, FCI), StandInMp70Reader.SLOT_CONTACT);
        Mp70CardReader cardReader = new Mp70CardReader();
        cardReader.enable(true, true, true);
        assertTrue(cardReader.cardInserted());
        APDUCommand select = new APDUCommand();
        select.setIns((byte) 0xA4);
        select.setP1((byte) 0x04);
        select.setLc(AID.length);
        select.setDataIn(AID);
        select.setDataOut(new byte[258]);
        cardReader.exchangeAPDU(select);
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals(FCI.length, select.getDataOutLen());
        assertArrayEquals(FCI, Arrays.copyOf(select.getDataOut(), select.getDataOutLen()));
        reader.removeCard();
        // the card is gone and the reader answers no status words: the exchange is refused
        try {
            cardReader.exchangeAPDU(select);
            fail("no card answered");
        } catch (Exception e) {
            assertEquals(CardReaderErrors.APDU_ERROR, ((CardReaderException) e).getErrorCode());
        }
    }

    @Test
    public void readsASwipe() {
        reader.swipe("", "4761739001010010=22122011143804400000", "");
        Mp70CardReader cardReader = new Mp70CardReader();
        cardReader.enable(true, false, false);
        assertTrue(cardReader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        cardReader.readMagneticCard(info);
        String track2 = "4761739001010010=22122011143804400000";
        assertEquals(track2, new String(info.getTrack2(), 0, track2.length()));
        assertTrue(Controller.clearPinpadTrackData());
    }

    @Test
    public void takesAPinTypedOnTheReader() {
        assertTrue(Controller.setInputPinMode(4, 6));
        for (char key : "1234E".toCharArray()) reader.press(key);
        PinpadStatusResult status = Controller.getPinpadStatus();
        assertEquals(PinpadStatus.BUTTON_OK, status.status);
        assertEquals("1234", status.data);
        assertEquals(4, status.dataLength);
    }

    @Test
    public void lightsItsLedAndBeeps() {
        new Mp70Led().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_GREEN);
        assertTrue(reader.isLedOn(1));
        new Mp70Led().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_OFF);
        assertFalse(reader.isLedOn(1));
        new PinpadBuzzer().beepError();
        int[] beep = reader.getBeeps().get(reader.getBeeps().size() - 1);
        assertArrayEquals(new int[]{100, 560}, beep);
    }
}
