// Stand-in for the vendor's MP70 external PIN pad (a card reader on a USB serial link), in the
// vendor's package next to the device service stand-in. It takes the bytes the host writes to the
// link and gives back the bytes the reader sends: frames of 'M' 'F', the BCD length, the command,
// a status byte, the sequence id (the request's plus one), the result "00" and the fields, then ETX
// and the LRC. Each request is answered with an acknowledgement frame and then the answer, as the
// serial link of the reader does. The 0x777x commands travel under the session key: the reader
// makes a session key at power-on and hands it out (0x778A) under the key made of its serial
// number. It keeps its state: the clock, the card in the contact or contactless slot, the last
// swipe, the PIN typed on its keys, the LEDs and the beeps.
package com.dorvafen.ysdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInMp70Reader {
    private static final byte ETX = 0x03;

    public static final int SLOT_NONE = 0;
    public static final int SLOT_CONTACT = 1;
    public static final int SLOT_CONTACTLESS = 2;

    private final String serialNumber;
    private final String version;
    private final String model;
    private final byte[] serialKey;
    private final byte[] sessionKey = new byte[16];
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    private String clock;
    private ChipCard card;
    private int cardSlot = SLOT_NONE;
    private boolean cardPowered;
    private byte[] swipe;
    private int minPinLength;
    private int maxPinLength;
    private final StringBuilder pinDigits = new StringBuilder();
    private int pinState = 0xFF;
    private final boolean[] leds = new boolean[5];
    private final List<int[]> beeps = new ArrayList<>();

    public StandInMp70Reader(String serialNumber, String version, String model) {
        this.serialNumber = serialNumber;
        this.version = version;
        this.model = model;
        byte[] sn = serialNumber.getBytes(StandardCharsets.US_ASCII);
        this.serialKey = Arrays.copyOf(sn, 16);
        new SecureRandom().nextBytes(sessionKey);
    }

    // ---- what happens at the reader ----

    public synchronized void insert(ChipCard card, int slot) {
        this.card = card;
        this.cardSlot = slot;
        this.cardPowered = false;
    }

    public synchronized void removeCard() {
        card = null;
        cardSlot = SLOT_NONE;
        cardPowered = false;
    }

    /** A swipe: the three tracks as the stripe holds them (track 1 may be empty). */
    public synchronized void swipe(String track1, String track2, String track3) {
        byte[] t1 = track1.getBytes(StandardCharsets.US_ASCII);
        byte[] t2 = track2.getBytes(StandardCharsets.US_ASCII);
        byte[] t3 = track3.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x01);
        out.write(bcd(t1.length));
        out.write(bcd(t2.length));
        out.write(bcd(t3.length));
        out.write(t1, 0, t1.length);
        out.write(t2, 0, t2.length);
        out.write(t3, 0, t3.length);
        swipe = out.toByteArray();
    }

    /** A key pressed on the PIN pad during PIN entry: a digit, 'C' (cancel) or 'E' (enter). */
    public synchronized void press(char key) {
        if (pinState != 0x00) return;
        if (key == 'C') {
            pinState = 0x02;
        } else if (key == 'E') {
            if (pinDigits.length() >= minPinLength) pinState = 0x01;
        } else if (Character.isDigit(key) && pinDigits.length() < maxPinLength) {
            pinDigits.append(key);
        }
    }

    public synchronized String getClock() {
        return clock;
    }

    public synchronized boolean isLedOn(int index) {
        return index >= 0 && index < leds.length && leds[index];
    }

    /** The beeps sounded, as {frequency, milliseconds}. */
    public synchronized List<int[]> getBeeps() {
        return new ArrayList<>(beeps);
    }

    // ---- the link ----

    /**
     * Takes bytes written by the host and returns the bytes the reader sends back for every frame
     * completed by them.
     */
    public synchronized byte[] receive(byte[] data) {
        input.write(data, 0, data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = input.toByteArray();
        int pos = 0;
        while (true) {
            while (pos + 1 < buf.length && !(buf[pos] == 'M' && buf[pos + 1] == 'F')) pos++;
            if (pos + 4 > buf.length) break;
            int n = fromBcd(buf[pos + 2]) * 100 + fromBcd(buf[pos + 3]);
            if (pos + n + 6 > buf.length) break;
            byte[] frame = Arrays.copyOfRange(buf, pos, pos + n + 6);
            pos += n + 6;
            int command = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
            int sequence = ((frame[7] & 0xFF) + 1) & 0x7F;
            byte[] fields = Arrays.copyOfRange(frame, 8, 4 + n);
            byte[] ack = frame(command, sequence, new byte[0]);
            byte[] answer = frame(command, sequence, answer(command, fields));
            out.write(ack, 0, ack.length);
            out.write(answer, 0, answer.length);
        }
        input.reset();
        input.write(buf, pos, buf.length - pos);
        return out.toByteArray();
    }

    private byte[] answer(int command, byte[] fields) {
        switch (command) {
            case 0x8008:
                return info();
            case 0x778A:
                return Des.encrypt(serialKey, sessionKey);
            case 0x1D04:
                clock = new String(fields, 0, Math.max(0, fields.length - 1), StandardCharsets.US_ASCII);
                return new byte[]{0};
            case 0x7778:
                return new byte[]{(byte) cardSlot};
            case 0x7779:
                return new byte[]{(byte) (power(SLOT_CONTACT) ? 1 : 0)};
            case 0x7783:
                return new byte[]{(byte) (power(SLOT_CONTACTLESS) ? 1 : 0)};
            case 0x777A:
            case 0x7784:
                cardPowered = false;
                return new byte[]{1};
            case 0x777B:
                return sealed(apdu(SLOT_CONTACT, open(fields)));
            case 0x777E:
                return sealed(apdu(SLOT_CONTACTLESS, open(fields)));
            case 0x7782:
                return sealed(swipe != null ? swipe : new byte[]{(byte) 0xFF});
            case 0x7780:
                swipe = null;
                return new byte[0];
            case 0x777C: {
                byte[] lengths = open(fields);
                minPinLength = lengths[0];
                maxPinLength = lengths[1];
                pinDigits.setLength(0);
                pinState = 0x00;
                return sealed(new byte[]{0});
            }
            case 0x777D: {
                byte[] status = Des.concat(new byte[]{(byte) pinState}, pinDigits.toString().getBytes(StandardCharsets.US_ASCII));
                return sealed(status);
            }
            case 0x777F:
                if (fields.length >= 2 && fields[0] >= 0 && fields[0] < leds.length) leds[fields[0]] = fields[1] != 0;
                return new byte[0];
            case 0x7787:
                if (fields.length >= 4) {
                    beeps.add(new int[]{((fields[0] & 0xFF) << 8) | (fields[1] & 0xFF), ((fields[2] & 0xFF) << 8) | (fields[3] & 0xFF)});
                }
                return new byte[0];
            case 0x778B:
                pinState = 0xFF;
                pinDigits.setLength(0);
                return new byte[0];
            default:
                return new byte[0];
        }
    }

    /** The 0x8008 fields: serial number, type, status, version, hardware, model, application. */
    private byte[] info() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, serialNumber);
        out.write(0x01);
        out.write(0x00);
        field(out, version);
        field(out, "HW1");
        field(out, model);
        field(out, version);
        return out.toByteArray();
    }

    private static void field(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }

    private boolean power(int slot) {
        if (card == null || cardSlot != slot) return false;
        card.powerOn();
        cardPowered = true;
        return true;
    }

    /** An APDU for the card in slot; the answer is its 2-byte length, the data and the status. */
    private byte[] apdu(int slot, byte[] command) {
        if (card == null || cardSlot != slot || !cardPowered || command.length < 4) {
            return new byte[]{(byte) 0xFF, (byte) 0xFF};
        }
        byte[] data = new byte[0];
        if (command.length > 5) {
            int lc = command[4] & 0xFF;
            data = Arrays.copyOfRange(command, 5, Math.min(command.length, 5 + lc));
        }
        byte[] response = card.exchange(command[0], command[1], command[2], command[3], data);
        return Des.concat(new byte[]{(byte) (response.length >> 8), (byte) response.length}, response);
    }

    /** The fields of a 0x777x request: a 2-byte length, then the payload under the session key. */
    private byte[] open(byte[] fields) {
        int len = ((fields[0] & 0xFF) << 8) | (fields[1] & 0xFF);
        byte[] plain = Des.decrypt(sessionKey, Arrays.copyOfRange(fields, 2, 2 + len));
        int pad = plain[plain.length - 1] & 0xFF;
        return Arrays.copyOf(plain, plain.length - pad);
    }

    /** An answer under the session key, padded as PKCS#7. */
    private byte[] sealed(byte[] plain) {
        int pad = 8 - plain.length % 8;
        byte[] padded = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(padded, plain.length, padded.length, (byte) pad);
        return Des.encrypt(sessionKey, padded);
    }

    private static byte[] frame(int command, int sequence, byte[] fields) {
        int n = 4 + 2 + fields.length;
        byte[] frame = new byte[n + 6];
        frame[0] = 'M';
        frame[1] = 'F';
        frame[2] = bcd(n / 100);
        frame[3] = bcd(n % 100);
        frame[4] = (byte) (command >> 8);
        frame[5] = (byte) command;
        frame[6] = 0;
        frame[7] = (byte) sequence;
        frame[8] = '0';
        frame[9] = '0';
        System.arraycopy(fields, 0, frame, 10, fields.length);
        frame[4 + n] = ETX;
        byte lrc = 0;
        for (int i = 2; i <= 4 + n; i++) lrc ^= frame[i];
        frame[5 + n] = lrc;
        return frame;
    }

    private static byte bcd(int value) {
        return (byte) (((value / 10) << 4) | (value % 10));
    }

    private static int fromBcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }
}
