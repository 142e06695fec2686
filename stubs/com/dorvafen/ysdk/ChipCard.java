// Stand-in for a chip card put into the readers of the device service stand-in (package
// com.dorvafen.ysdk). It answers ISO 7816-4 commands from what it holds: SELECT by name returns
// the FCI of the application (or directory) of that name, READ RECORD the record of the selected
// application's file; anything else gets the status an ISO card gives.
package com.dorvafen.ysdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChipCard {
    private final byte[] atr;
    private final Map<String, byte[]> fciByName = new HashMap<>();
    private final Map<String, byte[]> records = new HashMap<>();
    private String selected;

    public ChipCard(byte[] atr) {
        this.atr = atr.clone();
    }

    /**
     * Adds an application (or a directory such as 2PAY.SYS.DDF01) with its FCI.
     */
    public ChipCard withApplication(byte[] name, byte[] fci) {
        fciByName.put(Des.hex(name), fci.clone());
        return this;
    }

    /**
     * Adds a record of a file (SFI) of an application.
     */
    public ChipCard withRecord(byte[] name, int sfi, int record, byte[] data) {
        records.put(Des.hex(name) + "/" + sfi + "/" + record, data.clone());
        return this;
    }

    byte[] powerOn() {
        selected = null;
        return atr.clone();
    }

    byte[] exchange(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        if ((cla & 0xFF) != 0x00) return sw(0x6E00);
        switch (ins & 0xFF) {
            case 0xA4: {
                if (p1 != 0x04) return sw(0x6A86);
                byte[] fci = fciByName.get(Des.hex(data));
                if (fci == null) return sw(0x6A82);
                selected = Des.hex(data);
                return Des.concat(fci, sw(0x9000));
            }
            case 0xB2: {
                if ((p2 & 0x07) != 0x04) return sw(0x6A86);
                byte[] record = selected == null ? null : records.get(selected + "/" + ((p2 & 0xFF) >> 3) + "/" + (p1 & 0xFF));
                if (record == null) return sw(0x6A83);
                return Des.concat(record, sw(0x9000));
            }
            default:
                return sw(0x6D00);
        }
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    @Override
    public String toString() {
        return "ChipCard" + Arrays.toString(atr);
    }
}
