/*
 * Stand-in for com.obmelio.ddiinterface.Ddi, the JNI facade of the terminal's native device driver
 * library (libddi: system, LED, beeper, magstripe, contact and contactless readers, inner key area,
 * PIN entry, thermal printer, COM ports). Only the calls the in-tree SDK makes, under the names it
 * calls them by (the obfuscated a/b/c/i/l are the library's own names for some of them). The
 * device state lives in DdiTerminal; key operations use the keys held there with real DES/3DES.
 * Return codes: 0 done, -1 refused or nothing there (no card, no key), -6 bad parameter or a
 * function this device does not offer.
 */
package com.obmelio.ddiinterface;

import com.obmelio.ddiinterface.struct.ApduStruct;
import com.obmelio.ddiinterface.struct.Bounds;
import com.obmelio.ddiinterface.struct.Channel;
import com.obmelio.ddiinterface.struct.ComParam;
import com.obmelio.ddiinterface.struct.DdiCryptParam;
import com.obmelio.ddiinterface.struct.Frame;
import com.obmelio.ddiinterface.struct.Padding;
import com.obmelio.ddiinterface.struct.PrintSettings;
import com.obmelio.ddiinterface.struct.Range;
import com.obmelio.ddiinterface.struct.Response2;
import com.obmelio.ddiinterface.struct.Size3D;
import com.obmelio.ddiinterface.struct.Sle4428Params;
import com.obmelio.ddiinterface.struct.Sle4442Params;
import com.obmelio.ddiinterface.struct.Timeouts;
import com.obmelio.ddiinterface.struct.p_2;
import com.obmelio.ddiinterface.struct.q_2;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Ddi {
    private static final int OK = 0;
    private static final int FAIL = -1;
    private static final int UNSUPPORTED = -6;
    private static final int MASTER = 0;
    private static final int WORK = 1;
    private static final Map<Integer, byte[]> customInfo = new HashMap<>();
    /** 0 the clear key empties the entry, 1 it takes back the last digit */
    private static int clearMode;
    private static int randomMode;

    // ------------------------------------------------------------------ system

    public static int ddi_ddi_sys_init() {
        return OK;
    }

    public static int ddi_sys_set_timeout(int ms) {
        return OK;
    }

    public static int ddi_sys_read_dsn(byte[] out) {
        return copyText(DdiTerminal.SERIAL_NUMBER, out);
    }

    public static int ddi_sys_get_firmwarever(byte[] out, int type) {
        return copyText(DdiTerminal.FIRMWARE_VERSION, out);
    }

    public static int ddi_thk88_read_version(byte[] out, int len) {
        return FAIL;
    }

    public static synchronized int ddi_sys_set_beep(int ms) {
        DdiTerminal.beeps.add(ms);
        return OK;
    }

    /** mode 0 the system's default beep, 1 a custom volume (0..100), 2 the system volume */
    public static synchronized int ddi_write_custom_beep_volum(int mode, int volume) {
        if (mode < 0 || mode > 2 || (mode == 1 && (volume < 0 || volume > 100))) {
            return UNSUPPORTED;
        }
        DdiTerminal.beepMode = mode;
        DdiTerminal.beepVolume = mode == 1 ? volume : 0;
        return OK;
    }

    public static int ddi_security_rand(int len, byte[] out) {
        byte[] r = new byte[len];
        new SecureRandom().nextBytes(r);
        System.arraycopy(r, 0, out, 0, Math.min(len, out.length));
        return OK;
    }

    public static synchronized int ddi_read_custom_info(int id, byte[] out, int[] outLen) {
        byte[] v = customInfo.get(id);
        if (v == null) {
            return FAIL;
        }
        System.arraycopy(v, 0, out, 0, Math.min(v.length, out.length));
        outLen[0] = v.length;
        return OK;
    }

    public static synchronized int ddi_write_custom_info(int id, byte[] data, int len) {
        customInfo.put(id, Arrays.copyOf(data, len));
        return OK;
    }

    public static int ddi_general_interface(int cmd, int inLen, byte[] data, int[] outLen, byte[] ret, int[] retLen) {
        return UNSUPPORTED;
    }

    // ------------------------------------------------------------------ LED

    public static int ddi_led_open() {
        return OK;
    }

    public static int ddi_led_close() {
        return OK;
    }

    public static synchronized int ddi_led_sta_set(int led, int state) {
        if (led < 0 || led >= DdiTerminal.leds.length) {
            return UNSUPPORTED;
        }
        DdiTerminal.leds[led] = state;
        return OK;
    }

    // ------------------------------------------------------------------ magstripe

    public static int ddi_mag_open() {
        return OK;
    }

    public static int ddi_mag_close() {
        return OK;
    }

    public static synchronized int ddi_mag_clear() {
        DdiTerminal.swipe = null;
        return OK;
    }

    /** @return -1 with no swipe; else 0 (status and the three track codes all 0) */
    public static synchronized int ddi_mag_read(byte[] track1, byte[] track2, byte[] track3) {
        byte[][] swipe = DdiTerminal.swipe;
        if (swipe == null) {
            return FAIL;
        }
        DdiTerminal.swipe = null;
        byte[][] out = {track1, track2, track3};
        for (int t = 0; t < 3; t++) {
            Arrays.fill(out[t], (byte) 0);
            System.arraycopy(swipe[t], 0, out[t], 0, Math.min(swipe[t].length, out[t].length - 1));
        }
        return OK;
    }

    public static int ddi_mag_ioctl_for_java(int cmd, int len, byte[] in, int[] outLen, byte[] out) {
        return UNSUPPORTED;
    }

    // ------------------------------------------------------------------ contact card (slot 0)

    public static int ddi_iccpsam_open(int slot) {
        return slot == 0 ? OK : FAIL;
    }

    public static int ddi_iccpsam_close(int slot) {
        return OK;
    }

    /** @return 0 no card, 2 card in the slot, 3 card powered */
    public static synchronized int ddi_iccpsam_get_status(int slot) {
        if (slot != 0 || DdiTerminal.iccCard == null) {
            return 0;
        }
        return DdiTerminal.iccPowered ? 3 : 2;
    }

    /** atr[0] is the ATR length, the ATR follows */
    public static synchronized int ddi_iccpsam_poweron(int slot, byte[] atr) {
        if (slot != 0 || DdiTerminal.iccCard == null) {
            return FAIL;
        }
        byte[] a = DdiTerminal.iccCard.atr();
        atr[0] = (byte) a.length;
        System.arraycopy(a, 0, atr, 1, a.length);
        DdiTerminal.iccPowered = true;
        return OK;
    }

    public static synchronized int ddi_iccpsam_poweroff(int slot) {
        if (slot == 0) {
            DdiTerminal.iccPowered = false;
        }
        return OK;
    }

    public static synchronized int ddi_iccpsam_exchange_apdu(int slot, byte[] cmd, int cmdLen, byte[] resp, int[] respLen, int maxLen) {
        if (slot != 0 || DdiTerminal.iccCard == null || !DdiTerminal.iccPowered) {
            return FAIL;
        }
        byte[] r = DdiTerminal.iccCard.transmit(Arrays.copyOf(cmd, cmdLen));
        if (r.length > Math.min(maxLen, resp.length)) {
            return FAIL;
        }
        System.arraycopy(r, 0, resp, 0, r.length);
        respLen[0] = r.length;
        return OK;
    }

    public static synchronized int exchangeRawApdu(ApduStruct tx, ApduStruct rx) {
        if (DdiTerminal.iccCard == null || !DdiTerminal.iccPowered) {
            return FAIL;
        }
        byte[] r = DdiTerminal.iccCard.transmit(Arrays.copyOf(tx.getData(), tx.getLength()));
        rx.setData(r);
        rx.setLength(r.length);
        return OK;
    }

    public static int ddi_iccpsam_ioctl_for_java(int cmd, int len, byte[] in, int[] outLen, byte[] out) {
        return UNSUPPORTED;
    }

    // ------------------------------------------------------------------ memory cards (contact slot)
    // The chip is named by a selector in each call's struct: AT24C01..AT24C64 as 0..6,
    // AT88SC101/AT88SC102/IS23SC1604 as 0..2, AT88SC153/AT88SC1608 as 1..2. A call for another
    // chip than the card in the slot fails. Addresses are byte addresses in the bank.

    private static final String[] AT24 = {"AT24C01", "AT24C02", "AT24C04", "AT24C08", "AT24C16", "AT24C32", "AT24C64"};
    private static final String[] AT88SC10X = {"AT88SC101", "AT88SC102", "IS23SC1604"};
    private static final String[] AT88SC15X = {null, "AT88SC153", "AT88SC1608"};

    private static String chip(String[] names, int selector) {
        return selector >= 0 && selector < names.length ? names[selector] : null;
    }

    private static DdiTerminal.MemoryCard memoryCard(String chip) {
        DdiTerminal.MemoryCard card = DdiTerminal.memoryCard;
        return card != null && chip != null && card.chip.equals(chip) ? card : null;
    }

    /** Powers the card up: it answers when it is that chip; the security code has to be presented again */
    private static int powerMemoryCard(String... chips) {
        for (String chip : chips) {
            DdiTerminal.MemoryCard card = memoryCard(chip);
            if (card != null) {
                card.unlocked = card.code == null;
                return OK;
            }
        }
        return FAIL;
    }

    /** AT88SC153 (0) or AT88SC1608 (1) */
    public static synchronized int a(byte chip) {
        return powerMemoryCard(chip(AT88SC15X, chip + 1));
    }

    /** AT88SC101, AT88SC102 or IS23SC1604 */
    public static synchronized int b() {
        return powerMemoryCard(AT88SC10X);
    }

    /** SLE4428 */
    public static synchronized int d() {
        return powerMemoryCard("SLE4428");
    }

    /** SLE4442 */
    public static synchronized int e() {
        return powerMemoryCard("SLE4442");
    }

    /** Resets the card in the slot: it locks again */
    public static synchronized int c() {
        DdiTerminal.MemoryCard card = DdiTerminal.memoryCard;
        if (card == null) {
            return FAIL;
        }
        card.unlocked = card.code == null;
        return OK;
    }

    private static int readMemoryCard(DdiTerminal.MemoryCard card, int bank, int address, int count, byte[] out, int[] outLen) {
        if (card == null || bank < 0 || bank >= card.banks.length || address < 0 || count < 0
                || address + count > card.banks[bank].length || count > out.length) {
            return FAIL;
        }
        System.arraycopy(card.banks[bank], address, out, 0, count);
        outLen[0] = count;
        return OK;
    }

    private static int writeMemoryCard(DdiTerminal.MemoryCard card, int bank, int address, byte[] data, int count) {
        if (card == null || !card.unlocked || data == null || bank < 0 || bank >= card.banks.length || address < 0
                || count < 0 || count > data.length || address + count > card.banks[bank].length) {
            return FAIL;
        }
        System.arraycopy(data, 0, card.banks[bank], address, count);
        return OK;
    }

    /** Presents the security code; outLen gets the attempts left. A card out of attempts stays locked */
    private static int presentCode(DdiTerminal.MemoryCard card, byte[] code, int length, int[] outLen) {
        if (card == null || card.code == null || card.attemptsLeft == 0 || code == null || length > code.length) {
            return FAIL;
        }
        if (length == card.code.length && Arrays.equals(Arrays.copyOf(code, length), card.code)) {
            card.attemptsLeft = card.maxAttempts;
            card.unlocked = true;
        } else {
            card.attemptsLeft--;
        }
        outLen[0] = card.attemptsLeft;
        return card.unlocked ? OK : FAIL;
    }

    /** Sets a new security code, once the card is unlocked */
    private static int changeCode(DdiTerminal.MemoryCard card, byte[] code, int length) {
        if (card == null || card.code == null || !card.unlocked || code == null || length != card.code.length
                || length > code.length) {
            return FAIL;
        }
        card.code = Arrays.copyOf(code, length);
        return OK;
    }

    /** Erases (to FF) count bytes of bank 0, once unlocked; outLen gets the count */
    private static int eraseMemoryCard(DdiTerminal.MemoryCard card, int address, int count, int[] outLen) {
        if (card == null || !card.unlocked || address < 0 || count < 0 || address + count > card.banks[0].length) {
            return FAIL;
        }
        Arrays.fill(card.banks[0], address, address + count, (byte) 0xFF);
        outLen[0] = count;
        return OK;
    }

    private static int attemptsLeft(DdiTerminal.MemoryCard card, int[] outLen) {
        if (card == null || card.code == null) {
            return FAIL;
        }
        outLen[0] = card.attemptsLeft;
        return OK;
    }

    /** AT24Cxx read: top address, right count, left chip */
    public static synchronized int a(Padding p, byte[] out, int[] outLen) {
        return readMemoryCard(memoryCard(chip(AT24, p.getLeft())), 0, p.getTop(), p.getRight(), out, outLen);
    }

    public static synchronized int a(Padding p, byte[] data, int len) {
        return writeMemoryCard(memoryCard(chip(AT24, p.getLeft())), 0, p.getTop(), data, len);
    }

    /** AT88SC101/102, IS23SC1604: open address, read count, idle bank, write chip */
    public static synchronized int a(Timeouts t, byte[] out, int[] outLen) {
        return readMemoryCard(memoryCard(chip(AT88SC10X, t.getWriteTimeout())), t.getIdleTimeout(), t.getOpenTimeout(),
                t.getReadTimeout(), out, outLen);
    }

    public static synchronized int a(Timeouts t, byte[] data, int len) {
        return writeMemoryCard(memoryCard(chip(AT88SC10X, t.getWriteTimeout())), t.getIdleTimeout(), t.getOpenTimeout(),
                data, len);
    }

    /** Checks that count zones of size bytes from open address lie on the card: open address, read size, idle count */
    public static synchronized int a(Timeouts t) {
        DdiTerminal.MemoryCard card = memoryCard(chip(AT88SC10X, t.getWriteTimeout()));
        long end = (long) t.getOpenTimeout() + (long) t.getReadTimeout() * t.getIdleTimeout();
        return card != null && t.getOpenTimeout() >= 0 && t.getReadTimeout() > 0 && t.getIdleTimeout() > 0
                && end <= card.banks[0].length ? OK : FAIL;
    }

    /** AT88SC153/1608: top address, right count, bottom bank, left chip */
    public static synchronized int a(Bounds b, byte[] out, int[] outLen) {
        return readMemoryCard(memoryCard(chip(AT88SC15X, b.getLeft())), b.getBottom(), b.getTop(), b.getRight(), out, outLen);
    }

    public static synchronized int a(Bounds b, byte[] data, int len) {
        return writeMemoryCard(memoryCard(chip(AT88SC15X, b.getLeft())), b.getBottom(), b.getTop(), data, len);
    }

    /** SLE4442: page address, offset count, bank */
    public static synchronized int a(Sle4442Params p, byte[] out, int[] outLen) {
        return readMemoryCard(memoryCard("SLE4442"), p.getBank(), p.getPage(), p.getOffset(), out, outLen);
    }

    public static synchronized int a(Sle4442Params p, byte[] data, int len) {
        return writeMemoryCard(memoryCard("SLE4442"), p.getBank(), p.getPage(), data, len);
    }

    /** SLE4428: page address, length count, bank */
    public static synchronized int a(Sle4428Params p, byte[] out, int[] outLen) {
        return readMemoryCard(memoryCard("SLE4428"), p.getBank(), p.getPage(), p.getLength(), out, outLen);
    }

    public static synchronized int a(Sle4428Params p, byte[] data, int len) {
        return writeMemoryCard(memoryCard("SLE4428"), p.getBank(), p.getPage(), data, len);
    }

    /** AT88SC10x: presents the 2-byte code in data, rate its length, volume chip */
    public static synchronized int a(Channel c, int[] outLen) {
        return presentCode(memoryCard(chip(AT88SC10X, c.getVolume())), c.getData(), c.getRate(), outLen);
    }

    /** AT88SC10x: the 2-byte code in data becomes the card's code */
    public static synchronized int a(Channel c) {
        return changeCode(memoryCard(chip(AT88SC10X, c.getVolume())), c.getData(), c.getRate());
    }

    /** AT88SC153/1608: presents the 3-byte code, check its length, mode chip */
    public static synchronized int a(Frame f, int[] outLen) {
        return presentCode(memoryCard(chip(AT88SC15X, f.getMode())), f.getCode(), f.getCheck(), outLen);
    }

    public static synchronized int a(Frame f) {
        return changeCode(memoryCard(chip(AT88SC15X, f.getMode())), f.getCode(), f.getCheck());
    }

    /** SLE4442: presents the 3-byte PSC */
    public static synchronized int b(byte[] code, int[] outLen) {
        return presentCode(memoryCard("SLE4442"), code, code == null ? 0 : Math.min(code.length, 3), outLen);
    }

    /** SLE4428: presents the 2-byte PSC */
    public static synchronized int a(byte[] code, int[] outLen) {
        return presentCode(memoryCard("SLE4428"), code, code == null ? 0 : Math.min(code.length, 2), outLen);
    }

    /** SLE4442: a new PSC */
    public static synchronized int e(byte[] code) {
        return changeCode(memoryCard("SLE4442"), code, code == null ? 0 : Math.min(code.length, 3));
    }

    /** SLE4428: a new PSC */
    public static synchronized int d(byte[] code) {
        return changeCode(memoryCard("SLE4428"), code, code == null ? 0 : Math.min(code.length, 2));
    }

    /** AT88SC10x erase: max address, min count, step chip */
    public static synchronized int a(Range r, int[] outLen) {
        return eraseMemoryCard(memoryCard(chip(AT88SC10X, r.getStep())), r.getMaxValue(), r.getMinValue(), outLen);
    }

    /** AT88SC153/1608 erase: height address, depth count, width chip */
    public static synchronized int a(Size3D s, int[] outLen) {
        return eraseMemoryCard(memoryCard(chip(AT88SC15X, s.getWidth())), s.getHeight(), s.getDepth() & 0xFF, outLen);
    }

    /** SLE4442: the PSC attempts left */
    public static synchronized int b(int[] outLen) {
        return attemptsLeft(memoryCard("SLE4442"), outLen);
    }

    /** SLE4428: the PSC attempts left */
    public static synchronized int a(int[] outLen) {
        return attemptsLeft(memoryCard("SLE4428"), outLen);
    }

    // ------------------------------------------------------------------ contactless

    public static int ddi_rf_open() {
        return OK;
    }

    public static int ddi_rf_close() {
        return OK;
    }

    /** @return 0 no card in the field, 2 card in the field, 3 card activated */
    public static synchronized int ddi_rf_get_status() {
        if (DdiTerminal.rfCard == null) {
            return 0;
        }
        return DdiTerminal.rfPowered ? 3 : 2;
    }

    public static synchronized int ddi_rf_poweron(int type) {
        if (DdiTerminal.rfCard == null) {
            return FAIL;
        }
        DdiTerminal.rfPowered = true;
        return OK;
    }

    public static synchronized int ddi_rf_activate() {
        return DdiTerminal.rfCard == null ? FAIL : OK;
    }

    public static synchronized int ddi_rf_poweroff() {
        DdiTerminal.rfPowered = false;
        return OK;
    }

    public static synchronized int ddi_rf_remove() {
        return DdiTerminal.rfCard == null ? OK : FAIL;
    }

    public static synchronized int ddi_rf_exchange_apdu(byte[] cmd, int cmdLen, byte[] resp, int[] respLen, int maxLen) {
        if (DdiTerminal.rfCard == null || !DdiTerminal.rfPowered) {
            return FAIL;
        }
        byte[] r = DdiTerminal.rfCard.transmit(Arrays.copyOf(cmd, cmdLen));
        System.arraycopy(r, 0, resp, 0, Math.min(r.length, resp.length));
        respLen[0] = r.length;
        return OK;
    }

    public static int ddi_rf_ioctl_for_java(int cmd, int len, byte[] in, int[] outLen, byte[] out) {
        return UNSUPPORTED;
    }

    /** UID of a Mifare card in the field; only ISO 14443-4 chip cards are simulated, which have none here */
    public static synchronized int readUid(byte[] uid) {
        return FAIL;
    }

    public static int rfGetSak(byte[] sak) {
        return FAIL;
    }

    public static int i(byte[] sak) {
        return rfGetSak(sak);
    }

    public static int rfSetKeyData(byte[] key) {
        return OK;
    }

    public static int l(byte[] key) {
        return rfSetKeyData(key);
    }

    public static int rfSetKeyIndex(byte index) {
        return OK;
    }

    public static int c(byte index) {
        return rfSetKeyIndex(index);
    }

    public static int a(byte slot, byte keyIndex) {
        return OK;
    }

    public static int a(p_2 info) {
        return FAIL;
    }

    public static int a(q_2 info) {
        return FAIL;
    }

    // Mifare Classic commands on the card in the field; only ISO 14443-4 chip cards are simulated,
    // so there is never a Mifare card to answer them.

    /** Reads the UID of the Mifare card in the field into uid, returns its length */
    public static int j(byte[] uid) {
        return FAIL;
    }

    /** Authenticates a sector with the key set up in the receipt */
    public static int a(com.obmelio.ddiinterface.struct.Receipt auth) {
        return FAIL;
    }

    /** Reads a block */
    public static int a(byte block, byte[] data) {
        return FAIL;
    }

    /** Reads a value block */
    public static int a(byte block, int[] value) {
        return FAIL;
    }

    /** Writes a block */
    public static int b(byte block, byte[] data) {
        return FAIL;
    }

    /** Adds to a value block */
    public static int b(byte block, int value) {
        return FAIL;
    }

    /** Subtracts from a value block */
    public static int a(byte block, int value) {
        return FAIL;
    }

    /** Writes a value block */
    public static int c(byte block, int value) {
        return FAIL;
    }

    /** Copies a value block to another block */
    public static int b(byte block, byte destination) {
        return FAIL;
    }

    // ------------------------------------------------------------------ DESFire (card in the field)
    // Native DESFire commands go to the contactless card wrapped in ISO 7816-4 APDUs (CLA 90, the
    // command as INS, status 91 xx: 00 done, AF more frames). Communication is plain: commands
    // the card only takes enciphered or MACed with the session key (ChangeKey, ChangeKeySettings,
    // SetConfiguration, GetCardUID) and comm modes other than plain (0) are not offered.

    private static final int DESFIRE_FRAME = 52;

    /** One frame: the card's answer with its two status bytes, or null without a card */
    private static byte[] desfireFrame(int ins, byte[] data, int offset, int length) {
        DdiTerminal.ChipCard card = DdiTerminal.rfCard;
        if (card == null || !DdiTerminal.rfPowered) {
            return null;
        }
        byte[] apdu = new byte[length == 0 ? 5 : 6 + length];
        apdu[0] = (byte) 0x90;
        apdu[1] = (byte) ins;
        if (length > 0) {
            apdu[4] = (byte) length;
            System.arraycopy(data, offset, apdu, 5, length);
        }
        byte[] r = card.transmit(apdu);
        return r == null || r.length < 2 || r[r.length - 2] != (byte) 0x91 ? null : r;
    }

    private static int desfireStatus(byte[] frame) {
        return frame[frame.length - 1] & 0xFF;
    }

    /** A whole command: its data sent in frames, the answer's frames joined; null on an error status */
    private static byte[] desfire(int cmd, byte... data) {
        java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
        int ins = cmd;
        int at = 0;
        while (true) {
            int n = Math.min(DESFIRE_FRAME, data.length - at);
            byte[] r = desfireFrame(ins, data, at, n);
            at += n;
            if (r == null) {
                return null;
            }
            answer.write(r, 0, r.length - 2);
            int status = desfireStatus(r);
            if (status == 0x00 && at == data.length) {
                return answer.toByteArray();
            }
            if (status != 0xAF) {
                return null;
            }
            ins = 0xAF;
        }
    }

    private static int desfireDone(byte[] answer) {
        return answer == null ? FAIL : OK;
    }

    private static byte[] le(int value, int bytes) {
        byte[] r = new byte[bytes];
        for (int n = 0; n < bytes; n++) {
            r[n] = (byte) (value >> (8 * n));
        }
        return r;
    }

    private static int le(byte[] b, int at, int bytes) {
        int v = 0;
        for (int n = bytes - 1; n >= 0; n--) {
            v = (v << 8) | (b[at + n] & 0xFF);
        }
        return v;
    }

    private static byte[] join(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Access rights: read and write keys in the high byte, read-write and change keys in the low byte */
    private static byte[] accessRights(byte read, byte write, byte readWrite, byte change) {
        return new byte[]{(byte) (((readWrite & 0x0F) << 4) | (change & 0x0F)), (byte) (((read & 0x0F) << 4) | (write & 0x0F))};
    }

    public static int ddi_rf_desfire_get_card_uid(byte[] uid) {
        return UNSUPPORTED;
    }

    public static int ddi_rf_desfire_change_key_settings(byte settings) {
        return UNSUPPORTED;
    }

    public static int ddi_rf_desfire_change_picc_masterkey(byte keyType, byte[] key, byte keyVersion) {
        return UNSUPPORTED;
    }

    public static int ddi_rf_desfire_change_app_key(byte keyType, byte keyNo, byte[] currentKey, byte[] newKey, byte keyVersion) {
        return UNSUPPORTED;
    }

    public static int ddi_rf_desfire_set_configuration(byte option, byte length, byte[] data) {
        return UNSUPPORTED;
    }

    public static synchronized int ddi_rf_desfire_get_application_ids(byte[] count, byte[] aids) {
        byte[] r = desfire(0x6A);
        if (r == null || r.length % 3 != 0 || r.length > aids.length) {
            return FAIL;
        }
        System.arraycopy(r, 0, aids, 0, r.length);
        count[0] = (byte) (r.length / 3);
        return OK;
    }

    /** Each application in a 24-byte record: AID (3), ISO file id (2), name length, name (16) */
    public static synchronized int ddi_rf_desfire_get_dfnames(byte[] count, byte[] records) {
        int n = 0;
        int ins = 0x6D;
        while (true) {
            byte[] r = desfireFrame(ins, new byte[0], 0, 0);
            if (r == null || (desfireStatus(r) != 0x00 && desfireStatus(r) != 0xAF)) {
                return FAIL;
            }
            int len = r.length - 2;
            if (len >= 5) {
                if ((n + 1) * 24 > records.length || len - 5 > 16) {
                    return FAIL;
                }
                System.arraycopy(r, 0, records, n * 24, 5);
                records[n * 24 + 5] = (byte) (len - 5);
                System.arraycopy(r, 5, records, n * 24 + 6, len - 5);
                n++;
            }
            if (desfireStatus(r) == 0x00) {
                count[0] = (byte) n;
                return OK;
            }
            ins = 0xAF;
        }
    }

    public static synchronized int ddi_rf_desfire_get_fid(byte[] count, byte[] ids) {
        byte[] r = desfire(0x6F);
        if (r == null || r.length > ids.length) {
            return FAIL;
        }
        System.arraycopy(r, 0, ids, 0, r.length);
        count[0] = (byte) r.length;
        return OK;
    }

    public static synchronized int ddi_rf_desfire_read_data(byte fileNo, byte commMode, int offset, int length, int[] outLen, byte[] out) {
        if (commMode != 0) {
            return UNSUPPORTED;
        }
        byte[] r = desfire(0xBD, join(new byte[]{fileNo}, le(offset, 3), le(length, 3)));
        if (r == null || r.length > out.length) {
            return FAIL;
        }
        System.arraycopy(r, 0, out, 0, r.length);
        outLen[0] = r.length;
        return OK;
    }

    public static synchronized int ddi_rf_desfire_write_data(byte fileNo, byte commMode, int offset, int length, byte[] data) {
        if (commMode != 0 || data == null || length > data.length) {
            return UNSUPPORTED;
        }
        return desfireDone(desfire(0x3D, join(new byte[]{fileNo}, le(offset, 3), le(length, 3), Arrays.copyOf(data, length))));
    }

    public static synchronized int ddi_rf_desfire_write_record(byte fileNo, byte commMode, int offset, int length, byte[] data) {
        if (commMode != 0 || data == null || length > data.length) {
            return UNSUPPORTED;
        }
        return desfireDone(desfire(0x3B, join(new byte[]{fileNo}, le(offset, 3), le(length, 3), Arrays.copyOf(data, length))));
    }

    /** count 0 reads all records from offset on */
    public static synchronized int ddi_rf_desfire_read_records(byte fileNo, byte commMode, int offset, int count, int recordSize, int[] outLen, byte[] out) {
        if (commMode != 0) {
            return UNSUPPORTED;
        }
        byte[] r = desfire(0xBB, join(new byte[]{fileNo}, le(offset, 3), le(count, 3)));
        if (r == null || r.length > out.length) {
            return FAIL;
        }
        System.arraycopy(r, 0, out, 0, r.length);
        outLen[0] = r.length;
        return OK;
    }

    public static synchronized int ddi_rf_desfire_get_value(byte fileNo, byte commMode, int[] value) {
        if (commMode != 0) {
            return UNSUPPORTED;
        }
        byte[] r = desfire(0x6C, fileNo);
        if (r == null || r.length != 4) {
            return FAIL;
        }
        value[0] = le(r, 0, 4);
        return OK;
    }

    private static int desfireValue(int cmd, byte fileNo, byte commMode, int amount) {
        if (commMode != 0) {
            return UNSUPPORTED;
        }
        return desfireDone(desfire(cmd, join(new byte[]{fileNo}, le(amount, 4))));
    }

    public static synchronized int ddi_rf_desfire_credit(byte fileNo, byte commMode, int amount) {
        return desfireValue(0x0C, fileNo, commMode, amount);
    }

    public static synchronized int ddi_rf_desfire_debit(byte fileNo, byte commMode, int amount) {
        return desfireValue(0xDC, fileNo, commMode, amount);
    }

    public static synchronized int ddi_rf_desfire_limited_credit(byte fileNo, byte commMode, int amount) {
        return desfireValue(0x1C, fileNo, commMode, amount);
    }

    public static synchronized int ddi_rf_desfire_get_key_version(byte keyNo, byte[] version) {
        byte[] r = desfire(0x64, keyNo);
        if (r == null || r.length != 1) {
            return FAIL;
        }
        version[0] = r[0];
        return OK;
    }

    /**
     * AID (3), key settings, key count, key type (0 DES, 1 3K3DES, 2 AES), with ISO file ids, with
     * a DF name, ISO file id (2), DF name length and name.
     */
    public static synchronized int ddi_rf_desfire_create_application(byte[] aid, byte keySettings, byte keyCount, byte keyType,
                                                                     byte withIsoIds, byte withName, byte[] isoFid, byte nameLen,
                                                                     byte[] name, byte reserved) {
        if (aid == null || aid.length < 3 || keyType < 0 || keyType > 2 || nameLen < 0 || nameLen > 16
                || (withIsoIds != 0 && (isoFid == null || isoFid.length < 2)) || (withName != 0 && (name == null || name.length < nameLen))) {
            return UNSUPPORTED;
        }
        int settings2 = (keyCount & 0x0F) | (keyType == 1 ? 0x40 : keyType == 2 ? 0x80 : 0) | (withIsoIds != 0 ? 0x20 : 0);
        return desfireDone(desfire(0xCA, join(Arrays.copyOf(aid, 3), new byte[]{keySettings, (byte) settings2},
                withIsoIds != 0 ? Arrays.copyOf(isoFid, 2) : new byte[0],
                withName != 0 ? Arrays.copyOf(name, nameLen) : new byte[0])));
    }

    public static synchronized int ddi_rf_desfire_delete_application(byte[] aid) {
        if (aid == null || aid.length < 3) {
            return UNSUPPORTED;
        }
        return desfireDone(desfire(0xDA, Arrays.copyOf(aid, 3)));
    }

    public static synchronized int ddi_rf_desfire_select_application(byte[] aid) {
        if (aid == null || aid.length < 3) {
            return UNSUPPORTED;
        }
        return desfireDone(desfire(0x5A, Arrays.copyOf(aid, 3)));
    }

    public static synchronized int ddi_rf_desfire_format_picc() {
        return desfireDone(desfire(0xFC));
    }

    public static synchronized int ddi_rf_desfire_commit_transaction() {
        return desfireDone(desfire(0xC7));
    }

    public static synchronized int ddi_rf_desfire_abort_transaction() {
        return desfireDone(desfire(0xA7));
    }

    public static synchronized int ddi_rf_desfire_clear_recordfile(byte fileNo) {
        return desfireDone(desfire(0xEB, fileNo));
    }

    public static synchronized int ddi_rf_desfire_delete_file(byte fileNo) {
        return desfireDone(desfire(0xDF, fileNo));
    }

    public static synchronized int ddi_rf_desfire_free_memory(int[] free) {
        byte[] r = desfire(0x6E);
        if (r == null || r.length != 3) {
            return FAIL;
        }
        free[0] = le(r, 0, 3);
        return OK;
    }

    public static synchronized int ddi_rf_desfire_get_key_settings(byte[] settings, byte[] keyCount) {
        byte[] r = desfire(0x45);
        if (r == null || r.length != 2) {
            return FAIL;
        }
        settings[0] = r[0];
        keyCount[0] = r[1];
        return OK;
    }

    /**
     * The outputs take the answer in its order: file type, comm settings, the two access right
     * bytes; then a data file's size; a value file's lower and upper limit, limited credit value and
     * whether limited credit is on; or a record file's record size, maximum and current records.
     */
    public static synchronized int ddi_rf_desfire_get_filesetting(byte fileNo, byte[] fileType, byte[] commSettings, byte[] access0,
                                                                  byte[] access1, byte[] unused0, byte[] unused1, int[] fileSize,
                                                                  int[] lowerLimit, int[] upperLimit, int[] limitedCredit,
                                                                  byte[] limitedCreditOn, int[] recordSize, int[] maxRecords,
                                                                  int[] currentRecords) {
        byte[] r = desfire(0xF5, fileNo);
        if (r == null || r.length < 4) {
            return FAIL;
        }
        fileType[0] = r[0];
        commSettings[0] = r[1];
        access0[0] = r[2];
        access1[0] = r[3];
        if ((r[0] == 0 || r[0] == 1) && r.length == 7) {
            fileSize[0] = le(r, 4, 3);
        } else if (r[0] == 2 && r.length == 17) {
            lowerLimit[0] = le(r, 4, 4);
            upperLimit[0] = le(r, 8, 4);
            limitedCredit[0] = le(r, 12, 4);
            limitedCreditOn[0] = r[16];
        } else if ((r[0] == 3 || r[0] == 4) && r.length == 13) {
            recordSize[0] = le(r, 4, 3);
            maxRecords[0] = le(r, 7, 3);
            currentRecords[0] = le(r, 10, 3);
        } else {
            return FAIL;
        }
        return OK;
    }

    /** File number, comm settings, then the read, write, read-write and change keys */
    public static synchronized int ddi_rf_desfire_change_filesettings(byte fileNo, byte commSettings, byte read, byte write, byte readWrite, byte change) {
        return desfireDone(desfire(0x5F, join(new byte[]{fileNo, commSettings}, accessRights(read, write, readWrite, change))));
    }

    private static int createDataFile(int cmd, byte fileNo, byte withIsoId, byte[] isoFid, byte commSettings, byte read, byte write,
                                      byte readWrite, byte change, int size) {
        if (withIsoId != 0 && (isoFid == null || isoFid.length < 2)) {
            return UNSUPPORTED;
        }
        return desfireDone(desfire(cmd, join(new byte[]{fileNo}, withIsoId != 0 ? Arrays.copyOf(isoFid, 2) : new byte[0],
                new byte[]{commSettings}, accessRights(read, write, readWrite, change), le(size, 3))));
    }

    public static synchronized int ddi_rf_desfire_create_std_datafile(byte fileNo, byte withIsoId, byte[] isoFid, byte commSettings, byte read,
                                                                      byte write, byte readWrite, byte change, int size) {
        return createDataFile(0xCD, fileNo, withIsoId, isoFid, commSettings, read, write, readWrite, change, size);
    }

    public static synchronized int ddi_rf_desfire_create_backup_datafile(byte fileNo, byte withIsoId, byte[] isoFid, byte commSettings, byte read,
                                                                         byte write, byte readWrite, byte change, int size) {
        return createDataFile(0xCB, fileNo, withIsoId, isoFid, commSettings, read, write, readWrite, change, size);
    }

    public static synchronized int ddi_rf_desfire_create_valuefile(byte fileNo, byte commSettings, byte read, byte write, byte readWrite,
                                                                   byte change, int lowerLimit, int upperLimit, int value, byte limitedCredit) {
        return desfireDone(desfire(0xCC, join(new byte[]{fileNo, commSettings}, accessRights(read, write, readWrite, change),
                le(lowerLimit, 4), le(upperLimit, 4), le(value, 4), new byte[]{limitedCredit})));
    }

    private static int createRecordFile(int cmd, byte fileNo, byte withIsoId, byte[] isoFid, byte commSettings, byte read, byte write,
                                        byte readWrite, byte change, int recordSize, int maxRecords) {
        if (withIsoId != 0 && (isoFid == null || isoFid.length < 2)) {
            return UNSUPPORTED;
        }
        return desfireDone(desfire(cmd, join(new byte[]{fileNo}, withIsoId != 0 ? Arrays.copyOf(isoFid, 2) : new byte[0],
                new byte[]{commSettings}, accessRights(read, write, readWrite, change), le(recordSize, 3), le(maxRecords, 3))));
    }

    /** The last two arguments are not part of the command */
    public static synchronized int ddi_rf_desfire_create_linear_recordfile(byte fileNo, byte withIsoId, byte[] isoFid, byte commSettings,
                                                                           byte read, byte write, byte readWrite, byte change,
                                                                           int recordSize, int maxRecords, byte flags, int locked) {
        return createRecordFile(0xC1, fileNo, withIsoId, isoFid, commSettings, read, write, readWrite, change, recordSize, maxRecords);
    }

    public static synchronized int ddi_rf_desfire_create_cyclic_recordfile(byte fileNo, byte withIsoId, byte[] isoFid, byte commSettings,
                                                                           byte read, byte write, byte readWrite, byte change,
                                                                           int recordSize, int maxRecords, byte flags, int locked) {
        return createRecordFile(0xC0, fileNo, withIsoId, isoFid, commSettings, read, write, readWrite, change, recordSize, maxRecords);
    }

    /**
     * The 28 bytes of the three version frames (hardware 7, software 7, UID 7, batch 5, week,
     * year) fill the outputs in their order.
     */
    public static synchronized int ddi_rf_desfire_get_version(byte[] o1, byte[] o2, byte[] o3, byte[] o4, byte[] o5, byte[] o6, byte[] o7,
                                                              byte[] o8, byte[] o9, byte[] o10, byte[] o11, byte[] o12, byte[] o13,
                                                              byte[] o14, byte[] uid, byte[] batch, byte[] week, byte[] year) {
        byte[] r = desfire(0x60);
        if (r == null || r.length != 28) {
            return FAIL;
        }
        byte[][] single = {o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o13, o14};
        for (int n = 0; n < single.length; n++) {
            single[n][0] = r[n];
        }
        System.arraycopy(r, 14, uid, 0, 7);
        System.arraycopy(r, 21, batch, 0, 5);
        week[0] = r[26];
        year[0] = r[27];
        return OK;
    }

    /** First step of a split authentication: the card's enciphered RndB and its length */
    public static synchronized int ddi_rf_desfire_authenticate_rndB(byte authCmd, byte keyNo, byte[] rndB, int[] length) {
        byte[] r = desfireFrame(authCmd & 0xFF, new byte[]{keyNo}, 0, 1);
        if (r == null || desfireStatus(r) != 0xAF || r.length - 2 > rndB.length) {
            return FAIL;
        }
        System.arraycopy(r, 0, rndB, 0, r.length - 2);
        length[0] = r.length - 2;
        return OK;
    }

    /** Second step: the host's token goes to the card, which answers with its enciphered RndA' */
    public static synchronized int ddi_rf_desfire_authenticate_rndAB(byte authCmd, byte keyNo, byte[] token, int tokenLen, byte[] rndA, int[] length) {
        if (token == null || tokenLen > token.length) {
            return UNSUPPORTED;
        }
        byte[] r = desfireFrame(0xAF, token, 0, tokenLen);
        if (r == null || desfireStatus(r) != 0x00 || r.length - 2 > rndA.length) {
            return FAIL;
        }
        System.arraycopy(r, 0, rndA, 0, r.length - 2);
        length[0] = r.length - 2;
        return OK;
    }

    /** Legacy authentication (0A): DES or 2K3DES, the host deciphers in both directions */
    public static synchronized int ddi_rf_desfire_authenticate(byte keyNo, byte[] key) {
        return desfireAuthenticate(0x0A, keyNo, key, "DESede");
    }

    /** ISO authentication (1A): 2K3DES or 3K3DES in CBC */
    public static synchronized int ddi_rf_desfire_authenticate_iso(byte keyNo, byte[] key) {
        return desfireAuthenticate(0x1A, keyNo, key, "DESede");
    }

    /** AES authentication (AA) in CBC */
    public static synchronized int ddi_rf_desfire_authenticate_aes(byte keyNo, byte[] key) {
        return desfireAuthenticate(0xAA, keyNo, key, "AES");
    }

    private static int desfireAuthenticate(int cmd, byte keyNo, byte[] key, String alg) {
        if (key == null || (alg.equals("AES") ? key.length != 16 : key.length != 8 && key.length != 16 && key.length != 24)) {
            return UNSUPPORTED;
        }
        byte[] r = desfireFrame(cmd, new byte[]{keyNo}, 0, 1);
        if (r == null || desfireStatus(r) != 0xAF) {
            return FAIL;
        }
        byte[] ekRndB = Arrays.copyOf(r, r.length - 2);
        int block = alg.equals("AES") ? 16 : 8;
        if (ekRndB.length == 0 || ekRndB.length % block != 0) {
            return FAIL;
        }
        try {
            byte[] rndA = new byte[ekRndB.length];
            new SecureRandom().nextBytes(rndA);
            byte[] token;
            byte[] nextIv;
            byte[] rndB;
            if (cmd == 0x0A) {
                rndB = desfireCipher(alg, key, javax.crypto.Cipher.DECRYPT_MODE, null, ekRndB);
                // the host "sends" by deciphering, chaining each block into the next
                byte[] plain = join(rndA, rotate(rndB));
                token = new byte[plain.length];
                byte[] chain = new byte[8];
                for (int at = 0; at < plain.length; at += 8) {
                    byte[] d = desfireCipher(alg, key, javax.crypto.Cipher.DECRYPT_MODE, null,
                            xor(Arrays.copyOfRange(plain, at, at + 8), chain));
                    System.arraycopy(d, 0, token, at, 8);
                    chain = d;
                }
                nextIv = null;
            } else {
                rndB = desfireCipher(alg, key, javax.crypto.Cipher.DECRYPT_MODE, new byte[block], ekRndB);
                byte[] iv = Arrays.copyOfRange(ekRndB, ekRndB.length - block, ekRndB.length);
                token = desfireCipher(alg, key, javax.crypto.Cipher.ENCRYPT_MODE, iv, join(rndA, rotate(rndB)));
                nextIv = Arrays.copyOfRange(token, token.length - block, token.length);
            }
            r = desfireFrame(0xAF, token, 0, token.length);
            if (r == null || desfireStatus(r) != 0x00 || r.length - 2 != rndA.length) {
                return FAIL;
            }
            byte[] rndA2 = desfireCipher(alg, key, javax.crypto.Cipher.DECRYPT_MODE, nextIv, Arrays.copyOf(r, r.length - 2));
            return Arrays.equals(rndA2, rotate(rndA)) ? OK : FAIL;
        } catch (java.security.GeneralSecurityException e) {
            return FAIL;
        }
    }

    private static byte[] rotate(byte[] b) {
        byte[] r = Arrays.copyOfRange(b, 1, b.length + 1);
        r[b.length - 1] = b[0];
        return r;
    }

    /** iv null: ECB. DES keys of 8 bytes run as 3DES K1 K1 K1, 16 bytes as K1 K2 K1. */
    private static byte[] desfireCipher(String alg, byte[] key, int mode, byte[] iv, byte[] data) throws java.security.GeneralSecurityException {
        byte[] k = key;
        if (!alg.equals("AES")) {
            k = key.length == 8 ? join(key, key, key) : key.length == 16 ? join(key, Arrays.copyOf(key, 8)) : key;
        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(alg + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
        SecretKeySpec spec = new SecretKeySpec(k, alg);
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    // ------------------------------------------------------------------ inner key area

    public static int ddi_innerkey_open() {
        return OK;
    }

    public static int ddi_innerkey_close() {
        return OK;
    }

    private static byte[] key(int type, int idx) {
        return DdiTerminal.keyTable(type).get(idx);
    }

    public static synchronized int ddi_innerkey_inject(int type, int idx, byte[] key) {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            return UNSUPPORTED;
        }
        DdiTerminal.keyTable(type).put(idx, key.clone());
        return OK;
    }

    public static synchronized int ddi_innerkey_update_mk(int algorithm, int idx, byte[] key, int len) {
        return ddi_innerkey_inject(MASTER, idx, Arrays.copyOf(key, len));
    }

    public static synchronized int checkKeyExist(int type, int idx) {
        return key(type, idx) != null ? OK : FAIL;
    }

    public static int a(int type, int idx) {
        return checkKeyExist(type, idx);
    }

    /** Stores the key decrypted by the last ddi_innerkey_decrypt in the slot */
    public static synchronized int b(int type, int idx) {
        if (DdiTerminal.lastDecrypted == null) {
            return FAIL;
        }
        int ret = ddi_innerkey_inject(type, idx, DdiTerminal.lastDecrypted);
        DdiTerminal.lastDecrypted = null;
        return ret;
    }

    public static synchronized int ddi_innerkey_delete_key(int type, int idx) {
        return DdiTerminal.keyTable(type).remove(idx) != null ? OK : FAIL;
    }

    public static synchronized int ddi_innerkey_encrypt(int type, int idx, int len, byte[] in, byte[] out) {
        byte[] k = key(type, idx);
        byte[] r = k == null ? null : crypt(k, in, len, true, false, null);
        return put(r, out);
    }

    public static synchronized int ddi_innerkey_decrypt(int type, int idx, int len, byte[] in, byte[] out) {
        byte[] k = key(type, idx);
        byte[] r = k == null ? null : crypt(k, in, len, false, false, null);
        DdiTerminal.lastDecrypted = r;
        return put(r, out);
    }

    public static synchronized int ddi_innerkey_des_encrypt(int type, int idx, int mode, byte[] iv, byte[] in, int len, byte[] out) {
        byte[] k = key(type, idx);
        byte[] r = k == null ? null : crypt(k, in, len, true, mode == 1, iv);
        return put(r, out);
    }

    /**
     * With a work key the plain data goes to out. A master key decrypts keys only: the result is
     * stored as master key dst and never leaves the key area.
     */
    public static synchronized int ddi_innerkey_des_decrypt(int type, int idx, int dst, int mode, byte[] iv, byte[] in, int len, byte[] out) {
        byte[] k = key(type, idx);
        byte[] r = k == null ? null : crypt(k, in, len, false, mode == 1, iv);
        if (r == null) {
            return FAIL;
        }
        if (type == MASTER) {
            return ddi_innerkey_inject(MASTER, dst, r);
        }
        return put(r, out);
    }

    public static int ddi_innerkey_des_decrypt(int type, int idx, int dst, byte mode, byte[] iv, byte[] in, int len, byte[] out) {
        return ddi_innerkey_des_decrypt(type, idx, dst, (int) mode, iv, in, len, out);
    }

    /** Decrypts a work key under master key mk, stores it as work key wk, check value = E(0..0) */
    public static synchronized int ddi_innerkey_update_wk(byte algorithm, int mk, int wk, byte mode, byte[] iv, byte[] in, int len, byte[] checkValue, int cvLen) {
        byte[] k = key(MASTER, mk);
        byte[] r = k == null ? null : crypt(k, in, len, false, mode == 1, iv);
        if (r == null) {
            return FAIL;
        }
        int ret = ddi_innerkey_inject(WORK, wk, r);
        if (ret == OK && checkValue != null) {
            byte[] cv = crypt(r, new byte[8], 8, true, false, null);
            System.arraycopy(cv, 0, checkValue, 0, Math.min(Math.min(cv.length, cvLen), checkValue.length));
        }
        return ret;
    }

    public static synchronized int ddi_innerkey_update_mk_cipher(byte algorithm, byte decIdx, byte dstIdx, byte mode, byte[] iv, byte[] in, int len, byte flag, byte[] out) {
        byte[] k = key(MASTER, decIdx);
        byte[] r = k == null ? null : crypt(k, in, len, false, mode == 1, iv);
        return r == null ? FAIL : ddi_innerkey_inject(MASTER, dstIdx, r);
    }

    /** Half of a double-length work key: length 0 is the left key, 1 the right key; page is the key type */
    public static synchronized int innerKeyEncrypt(DdiCryptParam param) {
        return halfKeyCrypt(param, true);
    }

    public static synchronized int innerKeyDecrypt(DdiCryptParam param) {
        return halfKeyCrypt(param, false);
    }

    private static int halfKeyCrypt(DdiCryptParam param, boolean encrypt) {
        byte[] k = key(param.getPage(), param.getOffset());
        if (k == null || k.length < 16) {
            return FAIL;
        }
        byte[] half = param.getLength() == 0 ? Arrays.copyOfRange(k, 0, 8) : Arrays.copyOfRange(k, 8, 16);
        byte[] r = crypt(half, param.getReadBuffer(), param.getResult(), encrypt, false, null);
        if (r == null) {
            return FAIL;
        }
        param.setWriteBuffer(r);
        return OK;
    }

    /** cmd 9: MAC with a work key. in: mode (5 = ANSI X9.19), 3 bytes 0, key index, data length, data */
    public static synchronized int ddi_innerkey_ioctl_for_java(int cmd, int len, byte[] in, int[] outLen, byte[] out) {
        if (cmd != 9 || in[0] != 5) {
            return UNSUPPORTED;
        }
        int idx = ((in[5] & 0xFF) << 24) | ((in[6] & 0xFF) << 16) | ((in[7] & 0xFF) << 8) | (in[8] & 0xFF);
        int dataLen = ((in[9] & 0xFF) << 24) | ((in[10] & 0xFF) << 16) | ((in[11] & 0xFF) << 8) | (in[12] & 0xFF);
        byte[] k = key(WORK, idx);
        if (k == null || k.length < 16) {
            return FAIL;
        }
        byte[] data = Arrays.copyOf(Arrays.copyOfRange(in, 13, 13 + dataLen), (dataLen + 7) / 8 * 8);
        byte[] left = Arrays.copyOfRange(k, 0, 8);
        byte[] right = Arrays.copyOfRange(k, 8, 16);
        byte[] chain = crypt(left, data, data.length, true, true, new byte[8]);
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        last = crypt(right, last, 8, false, false, null);
        last = crypt(left, last, 8, true, false, null);
        System.arraycopy(last, 0, out, 0, 8);
        outLen[0] = 8;
        return OK;
    }

    public static int ddi_innerkey_aes_encrypt(int type, int idx, byte mode, byte[] iv, byte[] in, int len, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_aes_decrypt(int type, int idx, int dst, byte mode, byte[] iv, byte[] in, int len, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm4_encrypt(int type, int idx, byte mode, byte[] iv, byte[] in, int len, byte[] out, int[] outLen) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm4_decrypt(int type, int idx, int dst, byte mode, byte[] iv, byte[] in, int len, byte[] out, int[] outLen) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_account_encrypt(int type, int idx, int mode, byte[] iv, int len, byte[] in, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_auk_data_process(byte type, byte algorithm, byte mkIdx, int half, byte mode, byte[] iv, byte[] in, int len, byte[] out) {
        return UNSUPPORTED;
    }

    /** A key loader on the COM port would answer here; none is connected, so the load times out. */
    public static int ddi_innerkey_load_from_com(int port, int keyIndex, int sm4) {
        return -2;
    }

    public static int ddi_innerkey_load_cancel() {
        return OK;
    }

    // ------------------------------------------------------------------ security module (SM2/SM3, RSA, PCI
    // terminal info): this terminal's key area has none of these, every call is refused

    public static int ddi_get_pci_unipay_terminfo(byte[] out, int header) {
        return UNSUPPORTED;
    }

    public static int ddi_get_pci_unipay_cipher_info(byte[] init, int len, byte[] key, byte[] iv, int header) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm2_gen_keypair(int mode, int idx, byte[] a, byte[] b) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm2_encrypt(int idx, byte[] in, int len, byte[] out, int[] outLen) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm2_decrypt(int idx, byte[] in, int len, byte[] out, int[] outLen) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm2_sign(int idx, byte[] data, int len, byte[] id, int idLen, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm2_verify(int idx, byte[] data, int len, byte[] id, int idLen, byte[] sign) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm2_delete_key(int idx) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm3_hash(byte mode, byte[] data, int len, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_innerkey_nes_sm3_id_hash(int idx, byte[] data, int len, byte[] id, int idLen, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_pinpad_getrsadata(int handle, int keyLen, int keyId, int dataLen, int[] outLen, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_pinpad_readsigninfo(int handle, int certLen, byte signLen, int[] outLen, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_pinpad_rsacaldata(int handle, int keyLen, int keyId, byte signLen, int algorithm, byte[] data, int[] outLen, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_pinpad_querykey(int custNo, int idx, int len, byte flag) {
        return UNSUPPORTED;
    }

    // ------------------------------------------------------------------ PIN entry

    public static synchronized int ddi_pin_input(int min, int max, int timeout, int mode) {
        DdiTerminal.pinEntryRunning = true;
        DdiTerminal.pinMin = min;
        DdiTerminal.pinMax = max;
        DdiTerminal.pinDigits.setLength(0);
        return OK;
    }

    /**
     * One key press: 0 with the key in key[0] (a digit shows as '*', the digit stays in the key
     * area), -3 when no key was pressed, -1 with no entry running.
     */
    public static synchronized int ddi_pin_input_press(byte[] key) {
        if (!DdiTerminal.pinEntryRunning) {
            return FAIL;
        }
        Byte k = DdiTerminal.pressedKeys.poll();
        if (k == null) {
            return -3;
        }
        if (k >= '0' && k <= '9') {
            if (DdiTerminal.pinDigits.length() >= DdiTerminal.pinMax) {
                return -3;
            }
            DdiTerminal.pinDigits.append((char) (byte) k);
            key[0] = '*';
        } else if (k == -2) {
            if (clearMode == 0) {
                DdiTerminal.pinDigits.setLength(0);
            } else if (DdiTerminal.pinDigits.length() > 0) {
                DdiTerminal.pinDigits.setLength(DdiTerminal.pinDigits.length() - 1);
            }
            key[0] = k;
        } else {
            if (k == 0x18) {
                DdiTerminal.pinEntryRunning = false;
                DdiTerminal.pinDigits.setLength(0);
            }
            key[0] = k;
        }
        return OK;
    }

    public static synchronized int ddi_pin_input_cancel() {
        DdiTerminal.pinEntryRunning = false;
        DdiTerminal.pinDigits.setLength(0);
        return OK;
    }

    public static synchronized int ddi_pin_set_clear_mode(int mode) {
        clearMode = mode;
        return OK;
    }

    public static synchronized int ddi_pin_set_random_mode(int mode) {
        randomMode = mode;
        return OK;
    }

    /** Digit shown on each key of the secure keypad, key n first; shuffled in random mode */
    public static synchronized int ddi_pin_getPinRandom(byte[] out) {
        byte[] digits = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        if (randomMode == 1) {
            SecureRandom random = new SecureRandom();
            for (int n = digits.length - 1; n > 0; n--) {
                int m = random.nextInt(n + 1);
                byte t = digits[n];
                digits[n] = digits[m];
                digits[m] = t;
            }
        }
        System.arraycopy(digits, 0, out, 0, Math.min(digits.length, out.length));
        return OK;
    }

    public static int ddi_enter_pinMode(int mode, int[] layout) {
        return OK;
    }

    public static int ddi_exit_pinMode() {
        return OK;
    }

    public static int ddi_key_open() {
        return OK;
    }

    public static int ddi_key_close() {
        return OK;
    }

    public static int ddi_key_clear() {
        return OK;
    }

    /** Function keys outside PIN entry are not simulated: nothing pressed */
    public static int ddi_key_read(int[] key) {
        return OK;
    }

    /** ISO 9564 format 0 block of the entered PIN, encrypted with work key tpk */
    public static synchronized int ddi_innerkey_get_pinblock_encrypt(byte algorithm, int tpk, byte mode, byte[] iv, int len, byte[] panBlock, int[] ksn, byte[] out) {
        if (algorithm != 0 || len != 8) {
            return UNSUPPORTED;
        }
        return pinBlock(tpk, panBlock, out);
    }

    public static synchronized int ddi_pin_getonlinepinblock(int type, int tpk, int len, byte[] panBlock, byte[] out) {
        return pinBlock(tpk, panBlock, out);
    }

    private static int pinBlock(int tpk, byte[] panBlock, byte[] out) {
        byte[] clear = clearPinBlock(panBlock);
        byte[] k = key(WORK, tpk);
        if (clear == null || k == null) {
            return FAIL;
        }
        return put(crypt(k, clear, 8, true, false, null), out);
    }

    /** The entered PIN as an ISO 9564 format 0 block (the entry ends here); null for a PIN of the wrong length */
    private static byte[] clearPinBlock(byte[] panBlock) {
        String pin = DdiTerminal.pinDigits.toString();
        DdiTerminal.pinDigits.setLength(0);
        DdiTerminal.pinEntryRunning = false;
        if (pin.length() < 4 || pin.length() > 12) {
            return null;
        }
        StringBuilder field = new StringBuilder("0").append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (field.length() < 16) {
            field.append('F');
        }
        byte[] block = new byte[8];
        for (int n = 0; n < 8; n++) {
            block[n] = (byte) (Integer.parseInt(field.substring(n * 2, n * 2 + 2), 16) ^ panBlock[n]);
        }
        return block;
    }

    /**
     * PIN block of the entered PIN for an ASCII PAN. algFmt: bit 31 set, format in bits 8..11,
     * algorithm in bits 0..7 (0 DES). Only format 0 with DES keys is offered.
     */
    public static synchronized int ddi_pinpad_getpinblock(int handle, int algFmt, int mode, int tpk, int panLen, byte[] pan, int[] outLen, byte[] out) {
        if ((algFmt & 0xFF) != 0 || ((algFmt >> 8) & 0xF) != 0 || panLen < 13) {
            return UNSUPPORTED;
        }
        String digits = new String(pan, 0, panLen, StandardCharsets.US_ASCII);
        String twelve = digits.substring(panLen - 13, panLen - 1);
        byte[] panBlock = new byte[8];
        for (int n = 0; n < 6; n++) {
            panBlock[2 + n] = (byte) Integer.parseInt(twelve.substring(n * 2, n * 2 + 2), 16);
        }
        int ret = pinBlock(tpk, panBlock, out);
        if (ret == OK) {
            outLen[0] = 8;
        }
        return ret;
    }

    public static int ddi_pinpad_opendevice(int port, int[] handle) {
        handle[0] = 1;
        return OK;
    }

    public static int ddi_pinpad_closedevice(int port, int[] handle) {
        return OK;
    }

    public static int ddi_pinpad_deal_cmd(int handle, int cmd, int p1, int p2, byte[] in, int[] outLen, byte[] out) {
        return UNSUPPORTED;
    }

    public static int ddi_pinpad_loadmkdata(int handle, int idx, byte algorithm, int a, int b, int c, int len, byte[] data) {
        return UNSUPPORTED;
    }

    // ------------------------------------------------------------------ DUKPT (no DUKPT keys in this key area)

    public static int ddi_dukpt_open() {
        return OK;
    }

    public static int ddi_dukpt_close() {
        return OK;
    }

    /**
     * TDES DUKPT (ANSI X9.24-1): type 1 loads an initial key, type 2 a base derivation key from
     * which the initial key is derived with the KSN; the 10-byte KSN ends in a 21-bit counter.
     */
    public static synchronized int ddi_dukpt_inject(byte group, byte idx, int type, byte[] key, byte keyLen, byte[] ksn, byte ksnLen) {
        if (key == null || keyLen != 16 || key.length < 16 || ksn == null || ksnLen != 10 || ksn.length < 10
                || (type != 1 && type != 2)) {
            return UNSUPPORTED;
        }
        byte[] ksn10 = Arrays.copyOf(ksn, 10);
        byte[] ipek = Arrays.copyOf(key, 16);
        if (type == 2) {
            byte[] base = Arrays.copyOf(ksn10, 8);
            base[7] &= (byte) 0xE0;
            byte[] variant = xor(ipek, DUKPT_KEY_MASK);
            ipek = concat(crypt(ipek, base, 8, true, false, null), crypt(variant, base, 8, true, false, null));
        }
        DdiTerminal.dukpt.put(group * 10 + idx, new byte[][]{ipek, ksn10});
        return OK;
    }

    public static synchronized int ddi_dukpt_getksn(int group, int idx, int[] ksnLen, byte[] ksn) {
        byte[][] slot = DdiTerminal.dukpt.get(group * 10 + idx);
        if (slot == null) {
            return FAIL;
        }
        System.arraycopy(slot[1], 0, ksn, 0, 10);
        ksnLen[0] = 10;
        return OK;
    }

    public static synchronized int ddi_dukpt_add_ksncnt(int group, int idx, byte step) {
        byte[][] slot = DdiTerminal.dukpt.get(group * 10 + idx);
        if (slot == null) {
            return FAIL;
        }
        int counter = dukptCounter(slot[1]) + step;
        if (counter > 0x1FFFFF) {
            return FAIL;
        }
        slot[1][7] = (byte) ((slot[1][7] & 0xE0) | (counter >> 16));
        slot[1][8] = (byte) (counter >> 8);
        slot[1][9] = (byte) counter;
        return OK;
    }

    /** ISO 9564 format 0 block of the entered PIN under the PIN variant of the current DUKPT key; pan is the 12-digit account field, packed */
    public static synchronized int ddi_dukpt_get_pin(byte group, int idx, int format, byte[] pan, byte[] out) {
        byte[][] slot = DdiTerminal.dukpt.get(group * 10 + idx);
        if (slot == null || format != 0 || pan == null || pan.length < 6) {
            DdiTerminal.pinDigits.setLength(0);
            DdiTerminal.pinEntryRunning = false;
            return FAIL;
        }
        byte[] panBlock = new byte[8];
        System.arraycopy(pan, 0, panBlock, 2, 6);
        byte[] clear = clearPinBlock(panBlock);
        if (clear == null) {
            return FAIL;
        }
        byte[] pinKey = xor(dukptCurrentKey(slot[0], slot[1]), DUKPT_PIN_VARIANT);
        return put(crypt(pinKey, clear, 8, true, false, null), out);
    }

    private static final byte[] DUKPT_KEY_MASK = {(byte) 0xC0, (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, 0, 0, 0, 0,
            (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, 0, 0, 0, 0};
    private static final byte[] DUKPT_PIN_VARIANT = {0, 0, 0, 0, 0, 0, 0, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF};

    private static int dukptCounter(byte[] ksn) {
        return ((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF);
    }

    /** The key for the KSN's counter: one non-reversible step from the initial key per counter bit */
    private static byte[] dukptCurrentKey(byte[] ipek, byte[] ksn) {
        byte[] key = ipek.clone();
        byte[] register = Arrays.copyOfRange(ksn, 2, 10);
        register[5] &= (byte) 0xE0;
        register[6] = 0;
        register[7] = 0;
        int counter = dukptCounter(ksn);
        for (int bit = 0x100000; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                register[5] |= (byte) (bit >> 16);
                register[6] |= (byte) (bit >> 8);
                register[7] |= (byte) bit;
                key = dukptNextKey(key, register);
            }
        }
        return key;
    }

    private static byte[] dukptNextKey(byte[] key, byte[] register) {
        byte[] right = dukptHalf(key, register);
        byte[] left = dukptHalf(xor(key, DUKPT_KEY_MASK), register);
        return concat(left, right);
    }

    private static byte[] dukptHalf(byte[] key, byte[] register) {
        byte[] keyRight = Arrays.copyOfRange(key, 8, 16);
        byte[] block = xor(register, keyRight);
        block = crypt(Arrays.copyOf(key, 8), block, 8, true, false, null);
        return xor(block, keyRight);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int n = 0; n < a.length; n++) {
            r[n] = (byte) (a[n] ^ b[n]);
        }
        return r;
    }

    public static int ddi_dukpt_get_mac(byte group, int idx, int alg, int direction, byte[] data, int len, byte[] out) {
        return FAIL;
    }

    public static int ddi_dukpt_encrypt(int group, int idx, byte mode, byte[] iv, int direction, byte[] data, int len, byte[] out) {
        return FAIL;
    }

    public static int ddi_dukpt_aes_inject(int group, int idx, int type, byte[] key, int keyLen, byte[] ksn, int ksnLen, int workKeyType) {
        return UNSUPPORTED;
    }

    public static int ddi_dukpt_aes_add_ksncnt(int group, int idx) {
        return FAIL;
    }

    public static int ddi_dukpt_aes_getksn(int group, int idx, int[] ksnLen, byte[] ksn) {
        return FAIL;
    }

    public static int ddi_dukpt_aes_get_pin(int group, int idx, int format, int workKeyType, int aes, byte[] pan, byte[] out) {
        return FAIL;
    }

    public static int ddi_dukpt_aes_get_mac(int group, int idx, int direction, int mode, int workKeyType, byte[] data, int len, byte[] out) {
        return FAIL;
    }

    public static int ddi_dukpt_aes_encrypt(int group, int idx, int mode, byte[] iv, int direction, int workKeyType, byte[] data, int len, byte[] out) {
        return FAIL;
    }

    // ------------------------------------------------------------------ thermal printer

    public static synchronized int ddi_thmprn_open() {
        DdiTerminal.printerOpen = true;
        return OK;
    }

    public static synchronized int ddi_thmprn_close() {
        DdiTerminal.printerOpen = false;
        return OK;
    }

    /** 1 ready, 3 out of paper */
    public static synchronized int ddi_thmprn_get_status() {
        return DdiTerminal.paperLoaded ? 1 : 3;
    }

    public static int ddi_thmprn_param_set(byte font, int a, int b, int c, int d) {
        return OK;
    }

    /** gray level 0..4 */
    public static synchronized int c(int level) {
        if (level < 0 || level > 4) {
            return UNSUPPORTED;
        }
        DdiTerminal.grayLevel = level;
        return OK;
    }

    /**
     * A one-bit BMP image (file header, info header, two palette entries, rows bottom-up, each row
     * padded to 4 bytes) is printed line by line, at most 384 dots wide.
     */
    public static synchronized int ddi_thmprn_print_oneBitBMPImageByBuffer(byte[] image, int len) {
        if (!DdiTerminal.printerOpen || image == null || len < 62 || len > image.length
                || image[0] != 'B' || image[1] != 'M' || le16(image, 28) != 1) {
            return FAIL;
        }
        int offset = le32(image, 10);
        int width = le32(image, 18);
        int height = le32(image, 22);
        int stride = (width + 31) / 32 * 4;
        if (width <= 0 || width > DdiTerminal.PRINTER_DOTS_PER_LINE || height <= 0 || offset + stride * height > len) {
            return FAIL;
        }
        if (!DdiTerminal.paperLoaded) {
            // nothing printed: the caller reads the status to learn why
            return 1;
        }
        int lineBytes = DdiTerminal.PRINTER_DOTS_PER_LINE / 8;
        for (int row = height - 1; row >= 0; row--) {
            byte[] line = new byte[lineBytes];
            System.arraycopy(image, offset + row * stride, line, 0, (width + 7) / 8);
            DdiTerminal.paper.write(line, 0, lineBytes);
        }
        return OK;
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }

    private static int le32(byte[] b, int at) {
        return le16(b, at) | (le16(b, at + 2) << 16);
    }

    public static int ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(byte[] image, int len) {
        return ddi_thmprn_print_oneBitBMPImageByBuffer(image, len);
    }

    public static synchronized int ddi_thmprn_feed_paper(int dots) {
        if (!DdiTerminal.printerOpen || !DdiTerminal.paperLoaded) {
            return FAIL;
        }
        DdiTerminal.paperFed += dots;
        return OK;
    }

    /** cmd 1 gray level (a 0..4), 2 feeds a dots of paper, 3 line spacing in dots (a 0..255) */
    public static synchronized int ddi_thmprn_ioctl(int cmd, int a, int b) {
        switch (cmd) {
            case 1:
                return c(a);
            case 2:
                return ddi_thmprn_feed_paper(a);
            case 3:
                if (a < 0 || a > 255) {
                    return UNSUPPORTED;
                }
                DdiTerminal.lineSpacing = a;
                return OK;
            default:
                return UNSUPPORTED;
        }
    }

    /**
     * One line of GB2312 text in the settings' font; the left margin is counted in characters.
     * Like the image call it returns 1 with nothing printed when the paper is out.
     */
    public static synchronized int printText(PrintSettings settings, byte[] text) {
        if (!DdiTerminal.printerOpen || settings == null || text == null || settings.getLeftMargin() < 0) {
            return FAIL;
        }
        if (!DdiTerminal.paperLoaded) {
            return 1;
        }
        StringBuilder line = new StringBuilder();
        for (int n = 0; n < settings.getLeftMargin(); n++) {
            line.append(' ');
        }
        line.append(new String(text, java.nio.charset.Charset.forName("GB2312")));
        DdiTerminal.printedText.add(line.toString());
        return OK;
    }

    /** The printer's own test page: a bar of solid dot lines across the paper, then a feed */
    public static synchronized int ddi_thmprn_test() {
        if (!DdiTerminal.paperLoaded) {
            return 1;
        }
        byte[] line = new byte[DdiTerminal.PRINTER_DOTS_PER_LINE / 8];
        Arrays.fill(line, (byte) 0xFF);
        for (int row = 0; row < 24; row++) {
            DdiTerminal.paper.write(line, 0, line.length);
        }
        DdiTerminal.paperFed += 24;
        return OK;
    }

    // ------------------------------------------------------------------ COM ports

    /** config: type baud rate, code data bits, status parity (0 none, 1 odd, 2 even), length stop bits */
    public static synchronized int comOpen(int port, Response2 config) {
        if (port < 0 || config == null || config.getType() <= 0 || config.getCode() < 5 || config.getCode() > 8
                || config.getStatus() < 0 || config.getStatus() > 2 || config.getLength() < 1 || config.getLength() > 2) {
            return UNSUPPORTED;
        }
        DdiTerminal.line(port).open = true;
        return OK;
    }

    public static int openComPort(int port, Response2 config) {
        return comOpen(port, config);
    }

    public static int openCom(int port, ComParam config) {
        if (config == null) {
            return UNSUPPORTED;
        }
        Response2 same = new Response2();
        same.setType(config.getBaudRate());
        same.setStatus(config.getParity());
        same.setCode(config.getDataBits());
        same.setLength(config.getStopBits());
        return comOpen(port, same);
    }

    /** @return the bytes read, -1 when nothing has arrived, -6 on a port not open */
    public static synchronized int ddi_com_read(int port, byte[] buf, int len) {
        DdiTerminal.ComLine line = DdiTerminal.line(port);
        if (!line.open || buf == null || len <= 0) {
            return UNSUPPORTED;
        }
        int n = 0;
        while (n < len && n < buf.length && !line.incoming.isEmpty()) {
            buf[n++] = line.incoming.poll();
        }
        return n == 0 ? FAIL : n;
    }

    public static synchronized int ddi_com_write(int port, byte[] buf, int len) {
        DdiTerminal.ComLine line = DdiTerminal.line(port);
        if (!line.open || buf == null || len < 0 || len > buf.length) {
            return UNSUPPORTED;
        }
        line.sent.write(buf, 0, len);
        return len;
    }

    public static synchronized int ddi_com_clear(int port) {
        DdiTerminal.line(port).incoming.clear();
        return OK;
    }

    public static synchronized int ddi_com_close(int port) {
        DdiTerminal.ComLine line = DdiTerminal.line(port);
        if (!line.open) {
            return FAIL;
        }
        line.open = false;
        line.incoming.clear();
        return OK;
    }

    // ------------------------------------------------------------------ utilities

    private static int copyText(String text, byte[] out) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        Arrays.fill(out, (byte) 0);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
        return OK;
    }

    private static int put(byte[] r, byte[] out) {
        if (r == null) {
            return FAIL;
        }
        System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
        return OK;
    }

    /** DES for an 8-byte key, 3DES (K1 K2 K1) for 16 bytes, 3DES for 24; len a multiple of 8 */
    static byte[] crypt(byte[] key, byte[] in, int len, boolean encrypt, boolean cbc, byte[] iv) {
        if (in == null || len <= 0 || len % 8 != 0 || len > in.length) {
            return null;
        }
        try {
            String alg;
            byte[] k;
            if (key.length == 8) {
                alg = "DES";
                k = key;
            } else {
                alg = "DESede";
                k = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
            }
            Cipher cipher = Cipher.getInstance(alg + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"));
            SecretKeySpec spec = new SecretKeySpec(k, alg);
            int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (cbc) {
                cipher.init(op, spec, new IvParameterSpec(iv == null ? new byte[8] : iv));
            } else {
                cipher.init(op, spec);
            }
            return cipher.doFinal(in, 0, len);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
