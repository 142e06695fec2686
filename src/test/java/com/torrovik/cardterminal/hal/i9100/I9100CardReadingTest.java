package com.torrovik.cardterminal.hal.i9100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.device.IccManager;
import android.device.MagManager;
import android.device.PiccManager;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.common.APDUCommand;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.codec.ByteUtils2;

@RunWith(RobolectricTestRunner.class)
public class I9100CardReadingTest {

    @After
    public void takeCardsAway() throws Exception {
        IccManager.remove(0);
        PiccManager.takeAway();
        AbstractTerminal.getInstance().getCardReader().disable();
    }

    private static APDUCommand select(byte[] aid) {
        APDUCommand command = new APDUCommand();
        command.setCla((byte) 0x00);
        command.setIns((byte) 0xA4);
        command.setP1((byte) 0x04);
        command.setLc(aid.length);
        command.setDataIn(aid);
        return command;
    }

    @Test
    public void chipApduExchangeSelectsTheApplication() throws Exception {
        BaseCardReader reader = I9100Bench.terminal().getCardReader();
        IccManager.insert(0, I9100Bench.ATR, I9100Bench.card());
        reader.enable(false, true, false);

        assertTrue(reader.cardInserted());
        assertEquals(0, reader.resetICC());
        APDUCommand select = select(I9100Bench.AID);
        assertEquals(0, reader.exchangeAPDU(select));
        System.out.println("i9100 chip: SW " + String.format("%02X%02X", select.getSwa(), select.getSwb())
                + " FCI " + ByteUtils2.toHex(select.getDataOut()));
        assertEquals((byte) 0x90, select.getSwa());
        assertTrue(ByteUtils2.toHex(select.getDataOut()).startsWith("6F0B8407" + ByteUtils2.toHex(I9100Bench.AID)));
    }

    @Test
    public void chipWithoutCardGivesNoResponse() throws Exception {
        BaseCardReader reader = I9100Bench.terminal().getCardReader();
        reader.enable(false, true, false);
        assertFalse(reader.cardInserted());
        assertEquals(-1, reader.resetICC());
        APDUCommand select = select(I9100Bench.AID);
        assertEquals(1, reader.exchangeAPDU(select));
        assertFalse(select.isValid());
    }

    @Test
    public void contactlessCardTakesTheExchange() throws Exception {
        BaseCardReader reader = I9100Bench.terminal().getCardReader();
        reader.enable(false, false, true);
        assertFalse(reader.ctlsCardTapped());

        PiccManager.tap(ByteUtils2.fromHex("04A1B2C3"), (byte) 0x20, ByteUtils2.fromHex("0400"),
                ByteUtils2.fromHex("0578807002"), I9100Bench.card());
        assertTrue(reader.ctlsCardTapped());
        APDUCommand select = select(new byte[]{(byte) 0xA0, 0x00, 0x00, 0x00, 0x04, 0x10, 0x10});
        assertEquals(0, reader.exchangeAPDU(select));
        System.out.println("i9100 contactless: SW " + String.format("%02X%02X", select.getSwa(), select.getSwb()));
        assertEquals((byte) 0x6A, select.getSwa());
        assertEquals((byte) 0x82, select.getSwb());
        assertEquals(0, select.getDataOutLen());
    }

    @Test
    public void magstripeReadGivesTheSwipedTracks() throws Exception {
        BaseCardReader reader = I9100Bench.terminal().getCardReader();
        reader.enable(true, false, false);
        assertFalse(reader.magneticCardSwiped());

        String track1 = "B4761739001010010^CARDHOLDER/TEST^25122011000000";
        String track2 = "4761739001010010=25122011000000";
        MagManager.swipe(track1, track2, null);
        I9100Bench.waitFor(() -> {
            try {
                return reader.magneticCardSwiped();
            } catch (Exception e) {
                return false;
            }
        });

        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        System.out.println("i9100 magstripe: track2 " + new String(info.getTrack2()).trim());
        assertArrayEquals(track1.getBytes(), Arrays.copyOf(info.getTrack1(), track1.length()));
        assertArrayEquals(track2.getBytes(), Arrays.copyOf(info.getTrack2(), track2.length()));
    }
}
