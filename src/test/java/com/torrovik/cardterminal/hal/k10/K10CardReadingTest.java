package com.torrovik.cardterminal.hal.k10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class K10CardReadingTest {

    @After
    public void takeCardsAway() throws Exception {
        K10Bench.SERVICE.getIcCard().remove();
        K10Bench.SERVICE.getRfCard().takeAway();
        AbstractTerminal.getInstance().getCardReader().disable();
    }

    private static APDUCommand select(byte[] aid) {
        APDUCommand command = new APDUCommand();
        command.setCla((byte) 0x00);
        command.setIns((byte) 0xA4);
        command.setP1((byte) 0x04);
        command.setP2((byte) 0x00);
        command.setLc(aid.length);
        command.setDataIn(aid);
        command.setLe(0);
        return command;
    }

    @Test
    public void chipApduExchangeSelectsTheApplication() throws Exception {
        AbstractTerminal terminal = K10Bench.terminal();
        K10Bench.SERVICE.getIcCard().insert(K10Bench.card());
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(false, true, false);

        assertTrue(reader.cardInserted());
        assertEquals(0, reader.resetICC());
        APDUCommand select = select(K10Bench.AID);
        assertEquals(0, reader.exchangeAPDU(select));

        System.out.println("K10 chip: SW " + String.format("%02X%02X", select.getSwa(), select.getSwb())
                + " FCI " + ByteUtils2.toHex(select.getDataOut()));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals((byte) 0x00, select.getSwb());
        assertTrue(ByteUtils2.toHex(select.getDataOut()).contains("8407" + ByteUtils2.toHex(K10Bench.AID)));
    }

    @Test
    public void unknownApplicationAndMissingCardAreReported() throws Exception {
        AbstractTerminal terminal = K10Bench.terminal();
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(false, true, false);
        assertFalse(reader.cardInserted());
        assertEquals(-1, reader.resetICC());
        assertEquals(-1, reader.exchangeAPDU(select(K10Bench.AID)));

        K10Bench.SERVICE.getIcCard().insert(K10Bench.card());
        reader.resetICC();
        APDUCommand select = select(new byte[]{(byte) 0xA0, 0x00, 0x00, 0x00, 0x04, 0x10, 0x10});
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals((byte) 0x6A, select.getSwa());
        assertEquals((byte) 0x82, select.getSwb());
    }

    @Test
    public void contactlessCardTakesTheExchange() throws Exception {
        AbstractTerminal terminal = K10Bench.terminal();
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(false, false, true);
        assertFalse(reader.ctlsCardTapped());

        K10Bench.SERVICE.getRfCard().tap(K10Bench.card(), "A");
        assertTrue(reader.ctlsCardTapped());
        APDUCommand select = select(K10Bench.AID);
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals((byte) 0x90, select.getSwa());
    }

    @Test
    public void magstripeReadGivesTheSwipedTracks() throws Exception {
        AbstractTerminal terminal = K10Bench.terminal();
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(true, false, false);
        assertFalse(reader.magneticCardSwiped());

        String track1 = "B4761739001010010^CARDHOLDER/TEST^25122011000000";
        String track2 = "4761739001010010=25122011000000";
        assertTrue(K10Bench.SERVICE.getMagCard().swipe(track1, track2, null));
        assertTrue(reader.magneticCardSwiped());

        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        System.out.println("K10 magstripe: track2 " + new String(info.getTrack2()).trim());
        assertArrayEquals(track1.getBytes(), Arrays.copyOf(info.getTrack1(), track1.length()));
        assertArrayEquals(track2.getBytes(), Arrays.copyOf(info.getTrack2(), track2.length()));
        assertFalse(reader.magneticCardSwiped());
    }

    @Test
    public void aShorterSecondSwipeReadsBackAsSwiped() throws Exception {
        BaseCardReader reader = K10Bench.terminal().getCardReader();
        reader.enable(true, false, false);
        assertTrue(K10Bench.SERVICE.getMagCard().swipe("B5413330089010434^SMITH/JANE^291120112201", "5413330089010434=29112011220100000", null));
        assertTrue(reader.magneticCardSwiped());
        reader.readMagneticCard(new BaseCardReader.MagneticCardInfo());

        reader.enable(true, false, false);
        assertTrue(K10Bench.SERVICE.getMagCard().swipe("B4761739001010010^DOE/J^3012", "4761739001010010=3012", null));
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("B4761739001010010^DOE/J^3012", new String(info.getTrack1()).trim());
        assertEquals("4761739001010010=3012", new String(info.getTrack2()).trim());
    }

    @Test
    public void cancelledSwipeWindowTakesNoCard() throws Exception {
        AbstractTerminal terminal = K10Bench.terminal();
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(true, false, false);
        reader.disable();
        assertFalse(K10Bench.SERVICE.getMagCard().swipe("B1^A^1", "1=1", null));
        assertFalse(reader.magneticCardSwiped());
    }
}
