package com.torrovik.cardterminal.hal.n5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmelio.ddiinterface.DdiTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.common.APDUCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.util.codec.ByteUtils2;

@RunWith(RobolectricTestRunner.class)
public class N5CardReadingTest {
    private static final byte[] ATR = ByteUtils2.fromHex("3B6800000073C84013009000");
    private static final byte[] PSE = "1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] FCI = ByteUtils2.fromHex("6F10840E315041592E5359532E4444463031");

    /** A card that answers SELECT of its directory with the FCI, anything else with 6A82. */
    private static DdiTerminal.ChipCard card(final byte[] directory) {
        return new DdiTerminal.ChipCard() {
            @Override
            public byte[] atr() {
                return ATR;
            }

            @Override
            public byte[] transmit(byte[] command) {
                if (command.length >= 5 + directory.length && command[1] == (byte) 0xA4
                        && Arrays.equals(Arrays.copyOfRange(command, 5, 5 + directory.length), directory)) {
                    byte[] fci = Arrays.copyOf(FCI, FCI.length + 2);
                    fci[FCI.length] = (byte) 0x90;
                    return fci;
                }
                return new byte[]{0x6A, (byte) 0x82};
            }
        };
    }

    private static APDUCommand select(byte[] name) {
        APDUCommand apdu = new APDUCommand();
        apdu.setCla((byte) 0x00);
        apdu.setIns((byte) 0xA4);
        apdu.setP1((byte) 0x04);
        apdu.setP2((byte) 0x00);
        apdu.setLc(name.length);
        apdu.setDataIn(name);
        apdu.setLe(0);
        apdu.setDataOut(new byte[258]);
        return apdu;
    }

    @Test
    public void chipCardAnswersTheSelect() throws Exception {
        BaseCardReader reader = N5Bench.terminal().getCardReader();
        DdiTerminal.insertCard(card(PSE));
        reader.enable(false, true, false);

        assertTrue(reader.cardInserted());
        assertEquals(0, reader.resetICC());
        APDUCommand apdu = select(PSE);
        int result = reader.exchangeAPDU(apdu);
        byte[] data = Arrays.copyOf(apdu.getDataOut(), apdu.getDataOutLen());
        System.out.println("N5 chip: SW " + String.format("%02X%02X", apdu.getSwa(), apdu.getSwb()) + " FCI " + ByteUtils2.toHex(data));
        assertEquals(0, result);
        assertEquals((byte) 0x90, apdu.getSwa());
        assertEquals((byte) 0x00, apdu.getSwb());
        assertArrayEquals(FCI, data);

        APDUCommand other = select("A0000000031010".getBytes(StandardCharsets.US_ASCII));
        reader.exchangeAPDU(other);
        assertEquals((byte) 0x6A, other.getSwa());
        assertEquals((byte) 0x82, other.getSwb());
        reader.disable();
    }

    @Test
    public void cardTakenOutIsNoLongerInsideAndAnswersNothing() throws Exception {
        BaseCardReader reader = N5Bench.terminal().getCardReader();
        DdiTerminal.insertCard(card(PSE));
        reader.enable(false, true, false);
        assertTrue(reader.cardInserted());
        assertEquals(0, reader.resetICC());

        DdiTerminal.removeCard();
        assertFalse(reader.cardInside());
        assertTrue(reader.exchangeAPDU(select(PSE)) < 0);
        assertEquals(-1, reader.resetICC());
        reader.disable();
    }

    @Test
    public void contactlessCardAnswersTheSelect() throws Exception {
        BaseCardReader reader = N5Bench.terminal().getCardReader();
        reader.enable(false, false, true);
        assertFalse(reader.ctlsCardTapped());

        DdiTerminal.tapCard(card(PPSE));
        assertTrue(reader.ctlsCardTapped());
        APDUCommand apdu = select(PPSE);
        reader.exchangeAPDU(apdu);
        System.out.println("N5 contactless: SW " + String.format("%02X%02X", apdu.getSwa(), apdu.getSwb())
                + " FCI " + ByteUtils2.toHex(Arrays.copyOf(apdu.getDataOut(), apdu.getDataOutLen())));
        assertEquals((byte) 0x90, apdu.getSwa());
        assertArrayEquals(FCI, Arrays.copyOf(apdu.getDataOut(), apdu.getDataOutLen()));
        reader.disable();
    }

    @Test
    public void swipeGivesTheTracks() throws Exception {
        BaseCardReader reader = N5Bench.terminal().getCardReader();
        reader.enable(true, false, false);
        assertFalse(reader.magneticCardSwiped());

        DdiTerminal.swipeCard("B4761739001010010^VISA TEST^2512201", "4761739001010010=25122011143804489", "");
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        String track2 = new String(info.getTrack2(), StandardCharsets.US_ASCII).trim();
        System.out.println("N5 magstripe: track2 " + track2);
        assertEquals("4761739001010010=25122011143804489", track2.replace("\0", ""));
        reader.disable();
    }
}
