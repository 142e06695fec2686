// Stand-in for a chip card held in the terminal's contact slot or contactless field: an ISO 7816-4
// card with a set of applications selectable by AID.
package com.pos.sdk.service;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers SELECT by name with the FCI of the application, GET CHALLENGE with fresh random bytes,
 * and every other instruction with "instruction not supported". Responses end with SW1 SW2.
 */
public class SmartCard {
    private final byte[] atr;
    private final Map<String, byte[]> applications = new LinkedHashMap<>();
    private byte[] selected;

    public SmartCard(byte[] atr) {
        this.atr = atr;
    }

    /**
     * Adds an application; its FCI is built as 6F { 84 aid, A5 { 50 label } }.
     */
    public SmartCard withApplication(byte[] aid, String label) {
        byte[] name = tlv(0x84, aid);
        byte[] proprietary = tlv(0xA5, tlv(0x50, label.getBytes()));
        applications.put(toHex(aid), tlv(0x6F, concat(name, proprietary)));
        return this;
    }

    public byte[] getAtr() {
        return atr.clone();
    }

    public byte[] getSelected() {
        return selected;
    }

    public byte[] process(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return new byte[]{0x67, 0x00};
        }
        int ins = apdu[1] & 0xFF;
        if (ins == 0xA4 && apdu[2] == 0x04) {
            int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
            if (apdu.length < 5 + lc) {
                return new byte[]{0x67, 0x00};
            }
            byte[] aid = Arrays.copyOfRange(apdu, 5, 5 + lc);
            byte[] fci = applications.get(toHex(aid));
            if (fci == null) {
                return new byte[]{0x6A, (byte) 0x82};
            }
            selected = aid;
            return concat(fci, new byte[]{(byte) 0x90, 0x00});
        }
        if (ins == 0x84) {
            int le = apdu.length > 4 ? apdu[4] & 0xFF : 8;
            byte[] challenge = new byte[le == 0 ? 8 : le];
            new SecureRandom().nextBytes(challenge);
            return concat(challenge, new byte[]{(byte) 0x90, 0x00});
        }
        return new byte[]{0x6D, 0x00};
    }

    static byte[] tlv(int tag, byte[] value) {
        return concat(new byte[]{(byte) tag, (byte) value.length}, value);
    }

    static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
