package com.torrovik.cardterminal.hal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.topwise.topusdkservice.service.EmvCard;
import com.torrovik.cardterminal.hal.t1.T1Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.util.codec.ByteUtils2;

/** The card reader as the native EMV kernel reaches it, through HalFacade, on the t1 terminal. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderFacadeTest {

    private static ApduCommandHolder apdu(String header, String data) {
        byte[] h = ByteUtils2.fromHex(header);
        ApduCommandHolder holder = new ApduCommandHolder();
        holder.setCla(h[0]);
        holder.setIns(h[1]);
        holder.setP1(h[2]);
        holder.setP2(h[3]);
        if (data != null) {
            holder.setDataIn(ByteUtils2.fromHex(data));
            holder.setLc(data.length() / 2);
        }
        holder.setLe(0);
        return holder;
    }

    private static String exchange(CardReaderFacade reader, ApduCommandHolder holder) throws Exception {
        assertEquals(0, reader.exchangeApdu(holder));
        assertEquals("9000", ByteUtils2.toHex(new byte[]{holder.getSwa(), holder.getSwb()}));
        return ByteUtils2.toHex(Arrays.copyOf(holder.getDataOut(), holder.getDataOutLen()));
    }

    @Test
    public void kernelRunsAChipTransactionUpToTheCryptogram() throws Exception {
        T1Fixture.initialized();
        T1Fixture.device().icReader().insert(new EmvCard(ByteUtils2.fromHex("3B6800000073C84013009000"),
                ByteUtils2.fromHex("A0000000031010"), "VISA CREDIT", "4761739001010010", "301231", "CARDHOLDER/TEST",
                ByteUtils2.fromHex("00112233445566778899AABBCCDDEEFF")));
        CardReaderFacade reader = HalFacade.getInstance().getCardReaderFacade();

        reader.enableCardReader(false, true, false);
        assertTrue(reader.isCardInserted());
        assertEquals(0, reader.resetIcc());
        exchange(reader, apdu("00A40400", "A0000000031010"));
        assertTrue(exchange(reader, apdu("80A80000", "8300")).contains("940408010100"));
        assertTrue(exchange(reader, apdu("00B2010C", null)).contains("5A0847617390010100105F2403301231"));
        // CDOL1: amount, other amount, country, TVR, currency, date, type, unpredictable number
        String ac = exchange(reader, apdu("80AE8000", "000000001000" + "000000000000" + "0980" + "0000000000" + "0980"
                + "261216" + "00" + "01020304"));
        assertTrue(ac, ac.startsWith("77") && ac.contains("9F270180") && ac.contains("9F36020001") && ac.contains("9F2608"));
        reader.powerOffCard2();
        reader.disableCardReader();
    }
}
