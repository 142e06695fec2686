package com.dorvovan.oaf.apiv3.card.mifare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorvovan.common.ByteUtils2;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.DdiTerminal;

import org.junit.Test;

import java.util.List;

public class DesfireDataBlocksTest {

    @Test
    public void eachApplicationBlockKeepsItsOwnFields() {
        DdiTerminal.reset();
        // GetDFNames: application id, file id, then the DF name; 91 00 ends the list
        DdiTerminal.tapCard(new DdiTerminal.ChipCard() {
            @Override
            public byte[] atr() {
                return new byte[0];
            }

            @Override
            public byte[] transmit(byte[] command) {
                return ByteUtils2.hexToBytes(command[1] == 0x6D ? "010203E105D27600008501019100" : "911C");
            }
        });
        Ddi.ddi_rf_poweron(0);

        List<MifareData> blocks = new MifareDesfireCard(null).getDataBlocks();
        assertEquals(1, blocks.size());
        assertArrayEquals(ByteUtils2.hexToBytes("010203"), blocks.get(0).getData());
        assertArrayEquals(ByteUtils2.hexToBytes("E105"), blocks.get(0).getMac());
        assertArrayEquals(ByteUtils2.hexToBytes("D2760000850101"), blocks.get(0).getIv());
    }
}
