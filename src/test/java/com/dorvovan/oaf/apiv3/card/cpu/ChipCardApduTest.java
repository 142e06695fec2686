package com.dorvovan.oaf.apiv3.card.cpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.oaf.apiv3.device.reader.SlotType;
import com.obmelio.ddiinterface.DdiTerminal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChipCardApduTest {
    private static final byte[] ATR = ByteUtils2.hexToBytes("3B6800000073C84013009000");
    private static final byte[] SELECT_PSE = ByteUtils2.hexToBytes("00A404000E315041592E5359532E444446303100");
    private static final byte[] FCI = ByteUtils2.hexToBytes("6F10840E315041592E5359532E44444630319000");

    /** A card with the payment system environment only: SELECT of it gives its FCI, anything else 6A82. */
    private static final DdiTerminal.ChipCard CARD = new DdiTerminal.ChipCard() {
        @Override
        public byte[] atr() {
            return ATR;
        }

        @Override
        public byte[] transmit(byte[] command) {
            return Arrays.equals(command, SELECT_PSE) ? FCI : new byte[]{0x6A, (byte) 0x82};
        }
    };

    @Before
    public void setUp() {
        DdiTerminal.reset();
    }

    @Test
    public void selectsThePaymentEnvironmentOnTheInsertedCard() {
        DdiTerminal.insertCard(CARD);
        CpuCard card = new CpuCardDriver(RuntimeEnvironment.getApplication(), SlotType.ICC1);

        byte[] atr = new byte[64];
        assertTrue(card.powerOn(atr));
        assertEquals(ATR.length, atr[0]);
        assertArrayEquals(ATR, Arrays.copyOfRange(atr, 1, 1 + ATR.length));
        assertArrayEquals(FCI, card.transceive(SELECT_PSE));
    }

    @Test
    public void noCardNoPowerAndNoExchange() {
        CpuCard card = new CpuCardDriver(RuntimeEnvironment.getApplication(), SlotType.ICC1);

        assertFalse(card.powerOn(new byte[64]));
        assertNull(card.transceive(SELECT_PSE));

        DdiTerminal.insertCard(CARD);
        assertTrue(card.powerOn(new byte[64]));
        card.powerOff();
        assertNull(card.transceive(SELECT_PSE));
    }
}
