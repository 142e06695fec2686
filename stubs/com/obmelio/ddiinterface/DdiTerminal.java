/*
 * Stand-in for the terminal hardware behind the native device driver library (libddi): the state a
 * real N5 keeps in its secure processor and peripherals. Ddi (the JNI facade) reads and changes it;
 * the physical side (a card put in the slot, a magstripe swipe, keys pressed on the PIN pad, paper
 * coming out of the printer) is driven through the static methods below.
 */
package com.obmelio.ddiinterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DdiTerminal {

    /** A chip card: its answer to reset and its answers to command APDUs. */
    public interface ChipCard {
        byte[] atr();

        /** @return response data followed by SW1 SW2 */
        byte[] transmit(byte[] command);
    }

    static final String SERIAL_NUMBER = "N5A0000001";
    static final String FIRMWARE_VERSION = "XGDN5FW_200115_V1.0";
    static final int PRINTER_DOTS_PER_LINE = 384;

    /**
     * A memory card (no processor): its chip name as the SDK names it (SLE4442, AT24C02,
     * AT88SC102...), its memory banks, and for chips that have one the security code that unlocks
     * writing, with the attempts left before the card locks.
     */
    public static final class MemoryCard {
        final String chip;
        final byte[][] banks;
        byte[] code;
        final int maxAttempts;
        int attemptsLeft;
        boolean unlocked;

        /** code null: the chip has none and is always writable */
        public MemoryCard(String chip, int bankCount, int bankSize, byte[] code, int maxAttempts) {
            this.chip = chip;
            this.banks = new byte[bankCount][bankSize];
            for (byte[] bank : banks) {
                Arrays.fill(bank, (byte) 0xFF);
            }
            this.code = code == null ? null : code.clone();
            this.maxAttempts = maxAttempts;
            this.attemptsLeft = maxAttempts;
            this.unlocked = code == null;
        }

        public synchronized byte[] bank(int index) {
            return banks[index].clone();
        }
    }

    static MemoryCard memoryCard;
    static ChipCard iccCard;
    static boolean iccPowered;
    static ChipCard rfCard;
    static boolean rfPowered;
    static byte[][] swipe;

    /** key type (0 master, 1 work) to slot to key value */
    static final Map<Integer, Map<Integer, byte[]>> keys = new HashMap<>();
    static byte[] lastDecrypted;

    static boolean pinEntryRunning;
    static int pinMin;
    static int pinMax;
    static final StringBuilder pinDigits = new StringBuilder();
    static final Deque<Byte> pressedKeys = new ArrayDeque<>();

    static final int[] leds = new int[8];
    static final List<Integer> beeps = new ArrayList<>();
    static int beepMode;
    static int beepVolume;
    static final ByteArrayOutputStream paper = new ByteArrayOutputStream();
    static int paperFed;
    static boolean printerOpen;
    static boolean paperLoaded = true;
    static int grayLevel = 1;
    static int lineSpacing;
    static final List<String> printedText = new ArrayList<>();

    /** A COM port and the device on its other end. */
    static final class ComLine {
        boolean open;
        final Deque<Byte> incoming = new ArrayDeque<>();
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    }

    static final Map<Integer, ComLine> comLines = new HashMap<>();

    /** DUKPT slot (group * 10 + index) to its initial key and current KSN */
    static final Map<Integer, byte[][]> dukpt = new HashMap<>();

    private DdiTerminal() {
    }

    public static synchronized void reset() {
        memoryCard = null;
        iccCard = null;
        iccPowered = false;
        rfCard = null;
        rfPowered = false;
        swipe = null;
        keys.clear();
        lastDecrypted = null;
        pinEntryRunning = false;
        pinDigits.setLength(0);
        pressedKeys.clear();
        Arrays.fill(leds, 0);
        beeps.clear();
        beepMode = 0;
        beepVolume = 0;
        paper.reset();
        paperFed = 0;
        printerOpen = false;
        paperLoaded = true;
        grayLevel = 1;
        lineSpacing = 0;
        printedText.clear();
        comLines.clear();
        dukpt.clear();
    }

    /** A memory card goes into the contact slot (null takes it out). */
    public static synchronized void insertMemoryCard(MemoryCard card) {
        memoryCard = card;
    }

    public static synchronized void insertCard(ChipCard card) {
        iccCard = card;
        iccPowered = false;
    }

    public static synchronized void removeCard() {
        iccCard = null;
        iccPowered = false;
    }

    /** A contactless card comes into the field (null takes it away). */
    public static synchronized void tapCard(ChipCard card) {
        rfCard = card;
        rfPowered = false;
    }

    public static synchronized void swipeCard(String track1, String track2, String track3) {
        swipe = new byte[][]{bytes(track1), bytes(track2), bytes(track3)};
    }

    /** Digits, 'C' (cancel), 'B' (clear) and 'E' (enter) pressed on the PIN pad, in order. */
    public static synchronized void pressKeys(String keysPressed) {
        for (char c : keysPressed.toCharArray()) {
            switch (c) {
                case 'E':
                    pressedKeys.add((byte) 0x0D);
                    break;
                case 'C':
                    pressedKeys.add((byte) 0x18);
                    break;
                case 'B':
                    pressedKeys.add((byte) -2);
                    break;
                default:
                    pressedKeys.add((byte) c);
                    break;
            }
        }
    }

    /** Puts a paper roll in (true) or lets it run out (false). */
    public static synchronized void setPaperLoaded(boolean loaded) {
        paperLoaded = loaded;
    }

    public static synchronized byte[] printedDots() {
        return paper.toByteArray();
    }

    /** The lines of text printed so far. */
    public static synchronized List<String> printedText() {
        return new ArrayList<>(printedText);
    }

    public static synchronized int paperFed() {
        return paperFed;
    }

    public static synchronized int ledState(int led) {
        return leds[led];
    }

    public static synchronized List<Integer> beeps() {
        return new ArrayList<>(beeps);
    }

    /** The device on the other end of COM port {@code port} sends these bytes. */
    public static synchronized void comPeerSends(int port, byte[] data) {
        for (byte b : data) {
            line(port).incoming.add(b);
        }
    }

    /** What the terminal has written to COM port {@code port} so far. */
    public static synchronized byte[] comPeerReceived(int port) {
        return line(port).sent.toByteArray();
    }

    public static synchronized boolean comOpen(int port) {
        return line(port).open;
    }

    static ComLine line(int port) {
        ComLine line = comLines.get(port);
        if (line == null) {
            line = new ComLine();
            comLines.put(port, line);
        }
        return line;
    }

    static Map<Integer, byte[]> keyTable(int type) {
        Map<Integer, byte[]> table = keys.get(type);
        if (table == null) {
            table = new HashMap<>();
            keys.put(type, table);
        }
        return table;
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
