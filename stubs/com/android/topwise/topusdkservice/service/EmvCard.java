// Stand-in for a payment card as the simulated readers of the terminal vendor's device service see
// it (not served by any registry): an EMV card holding one application. It answers SELECT (the
// payment system directory or the application), GET PROCESSING OPTIONS, READ RECORD, GET DATA and
// GENERATE AC as a card does; the application cryptogram is a real retail MAC under a session key
// derived from the card's own key and its transaction counter.
package com.android.topwise.topusdkservice.service;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class EmvCard {
    private static final byte[] PSE = "1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] AIP = {0x18, 0x00};
    private static final byte[] CDOL1 = Crypto.fromHex("9F02069F03069F1A0295055F2A029A039C019F3704");

    private final byte[] atr;
    private final byte[] aid;
    private final String label;
    private final String pan;
    private final String expiry;
    private final String holder;
    private final byte[] cardKey;
    private int atc;
    private int pinTryCounter = 3;
    private byte[] selected;

    /**
     * @param pan     the card number, digits
     * @param expiry  YYMMDD
     * @param cardKey the card's 16-byte application key
     */
    public EmvCard(byte[] atr, byte[] aid, String label, String pan, String expiry, String holder, byte[] cardKey) {
        this.atr = atr;
        this.aid = aid;
        this.label = label;
        this.pan = pan;
        this.expiry = expiry;
        this.holder = holder;
        this.cardKey = cardKey;
    }

    public byte[] getAtr() {
        return atr.clone();
    }

    public int getAtc() {
        return atc;
    }

    /** Track 2 equivalent data: PAN, separator, expiry YYMM, service code 201, discretionary data. */
    public String track2() {
        return pan + "D" + expiry.substring(0, 4) + "201" + "0000000000";
    }

    public byte[] powerOn() {
        selected = null;
        return atr.clone();
    }

    public synchronized byte[] process(byte[] apdu) {
        if (apdu == null || apdu.length < 4) return sw(0x67, 0x00);
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
        if (cla == 0x00 && ins == 0xA4) return select(p1, data);
        if (cla == 0x80 && ins == 0xA8) return getProcessingOptions();
        if (cla == 0x00 && ins == 0xB2) return readRecord(p1, p2 >> 3);
        if (cla == 0x80 && ins == 0xCA) return getData(p1, p2);
        if (cla == 0x80 && ins == 0xAE) return generateAc(p1, data);
        if (cla != 0x00 && cla != 0x80) return sw(0x6E, 0x00);
        return sw(0x6D, 0x00);
    }

    private byte[] select(int p1, byte[] name) {
        if (p1 != 0x04) return sw(0x6A, 0x86);
        if (Arrays.equals(name, PSE)) {
            selected = PSE;
            return ok(tlv("6F", tlv("84", PSE), tlv("A5", tlv("88", new byte[]{0x01}))));
        }
        if (Arrays.equals(name, PPSE)) {
            selected = PPSE;
            return ok(tlv("6F", tlv("84", PPSE), tlv("A5", tlv("BF0C", directoryEntry()))));
        }
        if (name.length >= 5 && name.length <= aid.length && Arrays.equals(name, Arrays.copyOf(aid, name.length))) {
            selected = aid;
            return ok(tlv("6F", tlv("84", aid), tlv("A5", tlv("50", ascii(label)), tlv("87", new byte[]{0x01}))));
        }
        return sw(0x6A, 0x82);
    }

    private byte[] directoryEntry() {
        return tlv("61", tlv("4F", aid), tlv("50", ascii(label)), tlv("87", new byte[]{0x01}));
    }

    private byte[] getProcessingOptions() {
        if (selected != aid) return sw(0x69, 0x85);
        atc++;
        return ok(tlv("77", tlv("82", AIP), tlv("94", new byte[]{0x08, 0x01, 0x01, 0x00})));
    }

    private byte[] readRecord(int record, int sfi) {
        if (selected == PSE && sfi == 1 && record == 1) return ok(tlv("70", directoryEntry()));
        if (selected == aid && sfi == 1 && record == 1) {
            return ok(tlv("70",
                    tlv("57", Crypto.fromHex(padF(track2()))),
                    tlv("5A", Crypto.fromHex(padF(pan))),
                    tlv("5F24", Crypto.fromHex(expiry)),
                    tlv("5F20", ascii(holder)),
                    tlv("8C", CDOL1)));
        }
        return sw(0x6A, 0x83);
    }

    private byte[] getData(int p1, int p2) {
        if (p1 == 0x9F && p2 == 0x36) return ok(tlv("9F36", new byte[]{(byte) (atc >> 8), (byte) atc}));
        if (p1 == 0x9F && p2 == 0x17) return ok(tlv("9F17", new byte[]{(byte) pinTryCounter}));
        return sw(0x6A, 0x88);
    }

    /**
     * Answers an ARQC for an online request, a TC for an offline approval and an AAC for a decline
     * (P1 bits 8-7: 10, 01, 00). The cryptogram is the retail MAC of the CDOL1 data, AIP and ATC
     * under the session key, that is the card key encrypting the ATC (left) and its complement (right).
     */
    private byte[] generateAc(int p1, byte[] cdolData) {
        if (selected != aid) return sw(0x69, 0x85);
        int type = p1 & 0xC0;
        byte cid = (byte) (type == 0x80 ? 0x80 : type == 0x40 ? 0x40 : 0x00);
        byte[] atcBytes = {(byte) (atc >> 8), (byte) atc};
        byte[] left = {atcBytes[0], atcBytes[1], (byte) 0xF0, 0, 0, 0, 0, 0};
        byte[] right = {atcBytes[0], atcBytes[1], 0x0F, 0, 0, 0, 0, 0};
        byte[] sessionKey = Crypto.concat(Crypto.tdes(cardKey, left, true), Crypto.tdes(cardKey, right, true));
        byte[] cryptogram = Crypto.retailMac(sessionKey, Crypto.concat(cdolData, AIP, atcBytes));
        return ok(tlv("77", tlv("9F27", new byte[]{cid}), tlv("9F36", atcBytes), tlv("9F26", cryptogram),
                tlv("9F10", new byte[]{0x06, 0x01, 0x0A, 0x03, (byte) 0xA0, 0x00, 0x00})));
    }

    private static String padF(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] tlv(String tag, byte[]... values) {
        byte[] value = Crypto.concat(values);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] t = Crypto.fromHex(tag);
        out.write(t, 0, t.length);
        if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] ok(byte[] data) {
        return Crypto.concat(data, new byte[]{(byte) 0x90, 0x00});
    }

    private static byte[] sw(int sw1, int sw2) {
        return new byte[]{(byte) sw1, (byte) sw2};
    }
}
