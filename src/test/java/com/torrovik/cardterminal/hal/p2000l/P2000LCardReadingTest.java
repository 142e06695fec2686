package com.torrovik.cardterminal.hal.p2000l;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.common.APDUCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Function;

import app.util.codec.ByteUtils2;

@RunWith(RobolectricTestRunner.class)
public class P2000LCardReadingTest {
    private static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10};
    private static final byte[] FCI = ByteUtils2.fromHex("6F098407A00000000310109000");

    /** A chip card with one application: SELECT of its AID gives the FCI, anything else 6A82. */
    private static final Function<byte[], byte[]> CARD = apdu ->
            apdu.length >= 5 + AID.length && apdu[1] == (byte) 0xA4
                    && Arrays.equals(AID, Arrays.copyOfRange(apdu, 5, 5 + AID.length))
                    ? FCI : new byte[]{0x6A, (byte) 0x82};

    @After
    public void takeCardsAway() throws Exception {
        P2000LBench.readers().getIccCardReader().remove();
        AbstractTerminal.getInstance().getCardReader().disable();
    }

    private static APDUCommand select(byte[] aid) {
        APDUCommand command = new APDUCommand();
        command.setIns((byte) 0xA4);
        command.setP1((byte) 0x04);
        command.setLc(aid.length);
        command.setDataIn(aid);
        return command;
    }

    @Test
    public void chipApduExchangeSelectsTheApplication() throws Exception {
        BaseCardReader reader = P2000LBench.terminal().getCardReader();
        reader.enable(false, true, false);
        P2000LBench.readers().getIccCardReader().insert(CARD);

        assertTrue(reader.cardInserted());
        assertEquals(0, reader.resetICC());
        APDUCommand select = select(AID);
        assertEquals(0, reader.exchangeAPDU(select));

        byte[] fci = Arrays.copyOf(select.getDataOut(), select.getDataOutLen());
        System.out.println("P2000L chip: SW " + String.format("%02X%02X", select.getSwa(), select.getSwb())
                + " FCI " + ByteUtils2.toHex(fci));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals((byte) 0x00, select.getSwb());
        assertArrayEquals(Arrays.copyOf(FCI, FCI.length - 2), fci);
    }

    @Test
    public void noCardGivesNoExchange() throws Exception {
        BaseCardReader reader = P2000LBench.terminal().getCardReader();
        reader.enable(false, true, false);
        assertFalse(reader.cardInserted());
        assertEquals(1, reader.exchangeAPDU(select(AID)));
    }

    @Test
    public void magstripeReadGivesTheSwipedTracks() throws Exception {
        BaseCardReader reader = P2000LBench.terminal().getCardReader();
        reader.enable(true, false, false);
        assertFalse(reader.magneticCardSwiped());

        String track1 = "B4761739001010010^CARDHOLDER/TEST^25122011000000";
        String track2 = "4761739001010010=25122011000000";
        assertTrue(P2000LBench.readers().getMagCardReader().swipe(track1, track2, null));
        assertTrue(reader.magneticCardSwiped());

        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        System.out.println("P2000L magstripe: track2 " + new String(info.getTrack2()).trim());
        assertArrayEquals(track1.getBytes(), Arrays.copyOf(info.getTrack1(), track1.length()));
        assertArrayEquals(track2.getBytes(), Arrays.copyOf(info.getTrack2(), track2.length()));
    }
}
