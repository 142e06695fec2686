// Stand-in for the P2 device behind the pay service (not in the tree, not served by a registry): the key
// store and 3DES engine, the card slots (a card is whatever answers APDUs; mag stripe tracks), the on-screen
// PIN pad, buzzer, LEDs and system parameters. The service interfaces of SunmiPayKernel work on this state;
// present/tap/swipe/remove and touch stand for the card holder's hand.
package sunmi.paylib;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.bean.KeyInfo2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadCallback2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import W.b_2;

public final class PayDevice {

    /** A card in a slot: takes a command APDU, answers data + SW1 SW2. */
    public interface Card {
        byte[] transmit(byte[] apdu);
    }

    public static final int ERR_NO_KEY = -2;
    public static final int ERR_PARAM = -3;
    public static final int ERR_NO_CARD = -4;
    public static final int ERR_KCV = -5;

    private static final PayDevice INSTANCE = new PayDevice();

    public static PayDevice get() {
        return INSTANCE;
    }

    private final Map<Integer, byte[]> keys = new HashMap<>();
    private final Map<String, String> sysParams = new HashMap<>();
    private final List<int[]> beeps = new ArrayList<>();
    private final Map<Integer, Integer> leds = new HashMap<>();

    private CheckCardCallbackV2 waiting;
    private int waitingMask;
    private Card card;
    private int cardType;
    private boolean powered;

    private PinPadCallback2 pinCallback;
    private Bundle pinConfig;
    private KeyInfo2 keyLayout;
    private final StringBuilder pinDigits = new StringBuilder();

    final Security security = new Security();
    final Basic basic = new Basic();
    final Reader reader = new Reader();
    final PinPad pinPad = new PinPad();

    private PayDevice() {
        sysParams.put("SN", "P2SI00000001");
        sysParams.put("DeviceModel", "P2");
        sysParams.put("FirmwareVersion", "1.0.0");
        sysParams.put("BootVersion", "1.0");
        sysParams.put("HardwareVersion", "1.0");
        sysParams.put("BASE_VER", "1.0");
        sysParams.put("TermStatus", "0");
        sysParams.put("SMVersion", "1.0.0");
    }

    /** Empties key store, slots, PIN pad, buzzer and LED records. */
    public synchronized void reset() {
        keys.clear();
        beeps.clear();
        leds.clear();
        waiting = null;
        card = null;
        powered = false;
        pinCallback = null;
        keyLayout = null;
        pinDigits.setLength(0);
    }

    // ---- the card holder's hand -------------------------------------------------------------

    public void insert(Card icc) {
        place(icc, AidlConstants.CardType.IC.getValue());
    }

    public void tap(Card picc) {
        place(picc, AidlConstants.CardType.NFC.getValue());
    }

    public void swipe(String track1, String track2, String track3) {
        CheckCardCallbackV2 cb;
        synchronized (this) {
            int mag = AidlConstants.CardType.MAGNETIC.getValue();
            if (waiting == null || (waitingMask & mag) == 0) return;
            cb = waiting;
            waiting = null;
        }
        Bundle info = new Bundle();
        info.putInt("cardType", AidlConstants.CardType.MAGNETIC.getValue());
        putTrack(info, 1, track1);
        putTrack(info, 2, track2);
        putTrack(info, 3, track3);
        try {
            cb.findMagCard(info);
        } catch (RemoteException ignored) {
        }
    }

    private static void putTrack(Bundle info, int n, String track) {
        info.putInt("track" + n + "ErrorCode", track == null ? -1 : 0);
        if (track != null) info.putString("TRACK" + n, track);
    }

    public synchronized void remove() {
        card = null;
        powered = false;
    }

    private void place(Card c, int type) {
        CheckCardCallbackV2 cb = null;
        synchronized (this) {
            card = c;
            cardType = type;
            powered = false;
            if (waiting != null && (waitingMask & type) != 0) {
                cb = waiting;
                waiting = null;
                // a found card is powered up (contact) or activated (contactless)
                powered = true;
            }
        }
        if (cb == null) return;
        Bundle info = new Bundle();
        info.putInt("cardType", type);
        try {
            if (type == AidlConstants.CardType.IC.getValue()) cb.findICCardEx(info);
            else cb.findRFCardEx(info);
        } catch (RemoteException ignored) {
        }
    }

    /** A touch on the PIN pad at the key with this code (a digit, 0x0D enter, 0x1B cancel, 0x0C clear). */
    public void touch(char key) {
        PinPadCallback2 cb;
        byte[] block = null;
        int length;
        int result;
        synchronized (this) {
            cb = pinCallback;
            if (cb == null || keyLayout == null) return;
            if (key >= '0' && key <= '9') {
                if (pinDigits.length() >= pinConfig.getInt("maxInput", 12)) return;
                pinDigits.append(key);
                result = 0;
            } else if (key == 0x0C) {
                pinDigits.setLength(0);
                result = 0;
            } else if (key == 0x1B) {
                pinCallback = null;
                pinDigits.setLength(0);
                result = 1;
            } else if (key == 0x0D) {
                if (pinDigits.length() == 0) {
                    if (pinConfig.getInt("isSupportbypass", 0) != 1) return;
                    result = 3;
                } else if (pinDigits.length() < 4) {
                    return;
                } else {
                    block = pinBlock();
                    result = block == null ? 4 : 2;
                }
                pinCallback = null;
                pinDigits.setLength(0);
            } else {
                return;
            }
            length = pinDigits.length();
        }
        try {
            switch (result) {
                case 0: cb.onPinLength(length); break;
                case 1: cb.onCancel(); break;
                case 2: cb.onConfirm(0, block); break;
                case 3: cb.onConfirm(1, new byte[0]); break;
                default: cb.onError(b_2.PIN_KEY_MISSING.getCode()); break;
            }
        } catch (RemoteException ignored) {
        }
    }

    /** ISO 9564 format 0 under the key at pinKeyIndex; null when that key is missing. */
    private byte[] pinBlock() {
        byte[] key = keys.get(pinConfig.getInt("pinKeyIndex"));
        if (key == null) return null;
        String pinField = String.format("0%X%s", pinDigits.length(), pinDigits);
        while (pinField.length() < 16) pinField += "F";
        String panField = "0000" + new String(pinConfig.getByteArray("pan"));
        byte[] pin = hex(pinField);
        byte[] pan = hex(panField);
        byte[] clear = new byte[8];
        for (int i = 0; i < 8; i++) clear[i] = (byte) (pin[i] ^ pan[i]);
        return des(Cipher.ENCRYPT_MODE, key, clear);
    }

    // ---- what the device shows ---------------------------------------------------------------

    public synchronized List<int[]> beeps() {
        return new ArrayList<>(beeps);
    }

    /** LED state as the service set it: 0 on, 1 off; null when never set. */
    public synchronized Integer led(int number) {
        return leds.get(number);
    }

    /** The key codes of the PIN pad layout the app handed over, null before. */
    public synchronized byte[] pinPadKeys() {
        return keyLayout == null ? null : keyLayout.l;
    }

    public synchronized boolean isPinEntryRunning() {
        return pinCallback != null;
    }

    // ---- crypto -----------------------------------------------------------------------------

    static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            byte[] k24 = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
            Cipher cipher = Cipher.getInstance(key.length == 8 ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key.length == 8 ? key : k24, key.length == 8 ? "DES" : "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] hex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    private static boolean validKey(byte[] k) {
        return k != null && (k.length == 8 || k.length == 16 || k.length == 24);
    }

    final class Security implements SecurityOptV2 {
        /** keyValue is clear when encryptIndex is 0, else 3DES-ECB under the key stored at encryptIndex. */
        @Override
        public int s(Bundle b) {
            synchronized (PayDevice.this) {
                byte[] value = b.getByteArray("keyValue");
                int kek = b.getInt("encryptIndex", 0);
                if (value == null || value.length % 8 != 0) return ERR_PARAM;
                byte[] clear = value;
                if (kek != 0) {
                    byte[] k = keys.get(kek);
                    if (k == null) return ERR_NO_KEY;
                    clear = des(Cipher.DECRYPT_MODE, k, value);
                }
                if (!validKey(clear)) return ERR_PARAM;
                byte[] check = b.getByteArray("checkValue");
                if (check != null && check.length > 0) {
                    byte[] kcv = des(Cipher.ENCRYPT_MODE, clear, new byte[8]);
                    if (!Arrays.equals(Arrays.copyOf(kcv, check.length), check)) return ERR_KCV;
                }
                keys.put(b.getInt("keyIndex"), clear);
                return 0;
            }
        }

        /** kcvMode 1: the key encrypts eight zero bytes; the first kcv.length bytes are the check value. */
        @Override
        public int c(Bundle b, byte[] kcv) {
            synchronized (PayDevice.this) {
                byte[] k = keys.get(b.getInt("keyIndex"));
                if (k == null) return ERR_NO_KEY;
                if (b.getInt("kcvMode", 1) != 1) return ERR_PARAM;
                byte[] r = des(Cipher.ENCRYPT_MODE, k, new byte[8]);
                System.arraycopy(r, 0, kcv, 0, Math.min(kcv.length, 8));
                return 0;
            }
        }

        /** MAC type 3001: ISO 9797-1 algorithm 3 (retail MAC), zero padding. */
        @Override
        public int b(int keyIndex, int macType, byte[] data, byte[] mac) {
            synchronized (PayDevice.this) {
                byte[] k = keys.get(keyIndex);
                if (k == null) return ERR_NO_KEY;
                if (macType != 3001 || k.length != 16) return ERR_PARAM;
                ISO9797Alg3Mac m = new ISO9797Alg3Mac(new DESEngine());
                m.init(new KeyParameter(k));
                m.update(data, 0, data.length);
                byte[] r = new byte[8];
                m.doFinal(r, 0);
                System.arraycopy(r, 0, mac, 0, Math.min(mac.length, 8));
                return 0;
            }
        }

        @Override
        public int b(int keyIndex, byte[] data, int mode, byte[] iv, byte[] out) {
            return crypt(Cipher.ENCRYPT_MODE, keyIndex, data, mode, out);
        }

        @Override
        public int c(int keyIndex, byte[] data, int mode, byte[] iv, byte[] out) {
            return crypt(Cipher.DECRYPT_MODE, keyIndex, data, mode, out);
        }

        /** Mode 0 (ECB, the only one called): whole 8-byte blocks. */
        private int crypt(int op, int keyIndex, byte[] data, int mode, byte[] out) {
            synchronized (PayDevice.this) {
                byte[] k = keys.get(keyIndex);
                if (k == null) return ERR_NO_KEY;
                if (mode != 0 || data == null || data.length % 8 != 0 || out.length < data.length) return ERR_PARAM;
                byte[] r = des(op, k, data);
                System.arraycopy(r, 0, out, 0, r.length);
                return 0;
            }
        }
    }

    final class Basic implements BasicOptV2 {
        @Override
        public String getSysParam(String key) {
            synchronized (PayDevice.this) {
                String v = sysParams.get(key);
                return v == null ? "" : v;
            }
        }

        @Override
        public int buzzerOnDevice(int count, int frequency, int durationMs, int intervalMs) {
            synchronized (PayDevice.this) {
                beeps.add(new int[]{count, frequency, durationMs, intervalMs});
                return 0;
            }
        }

        @Override
        public int ledStatusOnDevice(int led, int status) {
            synchronized (PayDevice.this) {
                if (led < 1 || led > 5 || (status != 0 && status != 1)) return ERR_PARAM;
                leds.put(led, status);
                return 0;
            }
        }

        /** Extended LED call: channel 1..5 on for count > 0, off otherwise. */
        @Override
        public int a(int channel, int count, int milliSec, int ctrl) {
            return ledStatusOnDevice(channel, count > 0 ? 0 : 1);
        }
    }

    final class Reader implements ReadCardOptV2 {
        @Override
        public void checkCard(int mask, CheckCardCallbackV2 callback, int timeout) {
            Card present;
            int type;
            synchronized (PayDevice.this) {
                waiting = callback;
                waitingMask = mask;
                present = card;
                type = cardType;
            }
            // A card already in a slot of the asked types is found at once.
            if (present != null && (mask & type) != 0) place(present, type);
        }

        @Override
        public void l(int mask) {
            synchronized (PayDevice.this) {
                if ((mask & cardType) != 0) powered = false;
            }
        }

        @Override
        public void l() {
            synchronized (PayDevice.this) {
                waiting = null;
            }
        }

        @Override
        public int transmitApdu(int type, byte[] apdu, byte[] out) {
            Card c;
            synchronized (PayDevice.this) {
                if (card == null || type != cardType || !powered) return ERR_NO_CARD;
                c = card;
            }
            byte[] resp = c.transmit(apdu);
            if (resp == null || resp.length < 2 || resp.length > out.length) return ERR_NO_CARD;
            System.arraycopy(resp, 0, out, 0, resp.length);
            return resp.length;
        }
    }

    final class PinPad extends PinPadOptV2.DefaultImpl {
        /** Starts PIN entry; returns the digit order of the pad's keys (ordered when isOrderNumKey is 1). */
        @Override
        public String getEncryptedPin(Bundle config, PinPadCallback2 callback) {
            synchronized (PayDevice.this) {
                if (pinCallback != null || config == null || callback == null) return "";
                byte[] pan = config.getByteArray("pan");
                if (pan == null || pan.length != 12) return "";
                pinConfig = config;
                pinCallback = callback;
                keyLayout = null;
                pinDigits.setLength(0);
                if (config.getInt("isOrderNumKey", 0) == 1) return "1234567890";
                List<Character> digits = new ArrayList<>();
                for (char d = '0'; d <= '9'; d++) digits.add(d);
                java.util.Collections.shuffle(digits, new java.security.SecureRandom());
                StringBuilder order = new StringBuilder();
                for (char d : digits) order.append(d);
                return order.toString();
            }
        }

        /** The pad takes touches once the app has handed over its key layout. */
        @Override
        public void updateKeyInfo(KeyInfo2 info) {
            synchronized (PayDevice.this) {
                if (pinCallback != null) keyLayout = info;
            }
        }

        @Override
        public void cancelPinInput() {
            synchronized (PayDevice.this) {
                pinCallback = null;
                keyLayout = null;
                pinDigits.setLength(0);
            }
        }
    }
}
