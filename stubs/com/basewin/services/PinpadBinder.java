// Stand-in for the P2000L vendor SDK's secure PIN pad wrapper: key areas, check values, data
// encryption, MACs and PIN entry by the cardholder.
package com.basewin.services;

import android.os.RemoteException;

import com.basewin.aidl.OnPinInputListener;
import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each area has a protect key (loaded in clear), main keys by index (loaded under the protect
 * key) and, under each main key, one data key, one MAC key and one PIN key. Keys are triple DES,
 * given and returned as hex. Errors come as IllegalStateException.
 */
public class PinpadBinder {
    private static final int TYPE_DATA_KEY = 2;
    private static final int TYPE_MAC_KEY = 3;

    private final Map<Integer, byte[]> protectKeys = new HashMap<>();
    private final Map<String, byte[]> mainKeys = new HashMap<>();
    private final Map<String, byte[]> dataKeys = new HashMap<>();
    private final Map<String, byte[]> macKeys = new HashMap<>();
    private final Map<String, byte[]> pinKeys = new HashMap<>();
    private byte[] protectKey;
    private byte[] layout;
    private OnPinInputListener listener;
    private int mode;
    private boolean beep;
    private String typedPin;
    private boolean cancelPressed;
    private int entrySession;
    private byte[] dukptKsn;

    /**
     * The cardholder types these digits and presses Enter.
     */
    public synchronized void type(String digits) {
        typedPin = digits;
        notifyAll();
    }

    public synchronized void pressCancel() {
        cancelPressed = true;
        notifyAll();
    }

    public synchronized byte[] getLayout() {
        return layout;
    }

    public synchronized void loadProtectKeyByArea(int area, String keyHex) {
        protectKeys.put(area, key(fromHex(keyHex)));
    }

    public synchronized void loadProtectKey(String keyHex) {
        protectKey = key(fromHex(keyHex));
    }

    public synchronized void loadMainKeyWithKcvByArea(int area, int index, String keyHex, String kcv) {
        mainKeys.put(area + ":" + index, unwrap(protectKeys.get(area), keyHex, kcv, "Failed to load TLK"));
    }

    public synchronized void loadTDKeyByArea(int area, int index, String keyHex, String kcv) {
        dataKeys.put(area + ":" + index, unwrap(mainKeys.get(area + ":" + index), keyHex, kcv, "main key not loaded"));
    }

    public synchronized void loadMacKeyByArea(int area, int index, String keyHex, String kcv) {
        macKeys.put(area + ":" + index, unwrap(mainKeys.get(area + ":" + index), keyHex, kcv, "main key not loaded"));
    }

    public synchronized void loadPinKeyByArea(int area, int index, String keyHex, String kcv) {
        pinKeys.put(area + ":" + index, unwrap(mainKeys.get(area + ":" + index), keyHex, kcv, "main key not loaded"));
    }

    public synchronized String calcKcvForProtectKeyByArea(int area) {
        return toHex(kcv(need(protectKeys.get(area), "Failed to load TLK")));
    }

    public synchronized String calcKcvForMainKeyByArea(int area, int index) {
        return toHex(kcv(need(mainKeys.get(area + ":" + index), "main key not loaded")));
    }

    /**
     * keyType 2 is the data key, 3 the MAC key under main key index of the area.
     */
    public synchronized String encryptDataByArea(int area, int index, int keyType, String dataHex) {
        return toHex(des(workKey(area, index, keyType), fromHex(dataHex), true));
    }

    public synchronized String decryptDataByArea(int area, int index, int keyType, String dataHex) {
        return toHex(des(workKey(area, index, keyType), fromHex(dataHex), false));
    }

    /**
     * ANSI X9.19 retail MAC with the MAC key under main key index of the area; returns hex.
     */
    public synchronized String calcMACByArea(int area, int index, String dataHex, int mode) {
        byte[] key = need(macKeys.get(area + ":" + index), "MAC key not loaded");
        byte[] data = fromHex(dataHex);
        data = Arrays.copyOf(data, data.length == 0 ? 8 : (data.length + 7) / 8 * 8);
        byte[] k1 = Arrays.copyOf(key, 8);
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= data[i + j];
            }
            block = cipher("DES", k1, block, true);
        }
        block = cipher("DES", Arrays.copyOfRange(key, 8, 16), block, false);
        return toHex(cipher("DES", k1, block, true));
    }

    public synchronized String encryptData(int keyType, String dataHex) {
        return toHex(des(need(protectKey, "protect key not loaded"), fromHex(dataHex), true));
    }

    public synchronized String decryptData(int keyType, String dataHex) {
        return toHex(des(need(protectKey, "protect key not loaded"), fromHex(dataHex), false));
    }

    public synchronized boolean format() {
        protectKeys.clear();
        mainKeys.clear();
        dataKeys.clear();
        macKeys.clear();
        pinKeys.clear();
        protectKey = null;
        dukptKsn = null;
        return true;
    }

    public synchronized void loadDukptTIK(int group, byte[] key, byte[] ksn, byte[] kcv) {
        byte[] tik = key(key);
        if (kcv != null && kcv.length > 0 && !Arrays.equals(Arrays.copyOf(kcv(tik), kcv.length), kcv)) {
            throw new IllegalStateException("check value mismatch");
        }
        dukptKsn = ksn.clone();
    }

    /**
     * The KSN the next DUKPT operation will use: the loaded one with its counter advanced.
     */
    public synchronized void getKsnForNextTime(int group, PosByteArray ksn) {
        need(dukptKsn, "DUKPT key not loaded");
        for (int i = dukptKsn.length - 1; i >= 0; i--) {
            if (++dukptKsn[i] != 0) {
                break;
            }
        }
        ksn.set(dukptKsn);
    }

    public synchronized void setPinpadMode(int mode) {
        this.mode = mode;
    }

    public synchronized void setPinpadBeep(boolean beep) {
        this.beep = beep;
    }

    public synchronized void setOnPinInputListener(OnPinInputListener listener) {
        this.listener = listener;
    }

    public synchronized void setPinpadLayout(byte[] layout) {
        this.layout = layout.clone();
    }

    /**
     * Shows the pad, waits for the cardholder, and answers with an ISO 9564 format 0 PIN block
     * under the PIN key of main key index of the area.
     */
    public void inputOnlinePinByArea(final int area, final int index, final String pan, final byte[] pinLengths) {
        final int session;
        final OnPinInputListener current;
        synchronized (this) {
            session = ++entrySession;
            current = listener;
        }
        new Thread(() -> runPinEntry(session, current, area, index, pan, pinLengths), "pin-entry").start();
    }

    public void inputOnlinePinDukpt(int group, int format, int timeoutSeconds, String pan, byte[] pinLengths) {
        // DUKPT PIN keys are not derived by this pad
        throw new IllegalStateException("DUKPT PIN entry not supported");
    }

    public synchronized void ClosePinpad() {
        entrySession++;
        typedPin = null;
        cancelPressed = false;
        notifyAll();
    }

    private void runPinEntry(int session, OnPinInputListener current, int area, int index, String pan, byte[] pinLengths) {
        String pin;
        boolean cancelled;
        try {
            current.onPinpadShow(new byte[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', 0, '0'});
            synchronized (this) {
                long end = System.currentTimeMillis() + 60_000;
                while (session == entrySession && typedPin == null && !cancelPressed && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                if (session != entrySession) {
                    return;
                }
                pin = typedPin;
                cancelled = cancelPressed;
                typedPin = null;
                cancelPressed = false;
            }
            if (cancelled) {
                current.onCancel();
                return;
            }
            if (pin == null) {
                current.onError(-1);
                return;
            }
            for (int i = 1; i <= pin.length(); i++) {
                current.onInput(i, pin.charAt(i - 1));
            }
            boolean allowed = false;
            for (byte length : pinLengths) {
                allowed |= length == pin.length();
            }
            byte[] key;
            synchronized (this) {
                key = pinKeys.get(area + ":" + index);
                if (key == null) {
                    key = mainKeys.get(area + ":" + index);
                }
            }
            if (!allowed || key == null) {
                current.onError(-2);
                return;
            }
            current.onConfirm(toHex(des(key, clearPinBlock(pin, pan), true)).getBytes(), false);
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static byte[] clearPinBlock(String pin, String pan) {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String digits = pan.substring(0, pan.length() - 1);
        digits = "000000000000" + digits;
        byte[] block = fromHex(pinField.toString());
        byte[] account = fromHex("0000" + digits.substring(digits.length() - 12));
        for (int i = 0; i < 8; i++) {
            block[i] ^= account[i];
        }
        return block;
    }

    private byte[] workKey(int area, int index, int keyType) {
        String slot = area + ":" + index;
        if (keyType == TYPE_DATA_KEY) {
            return need(dataKeys.get(slot), "data key not loaded");
        }
        if (keyType == TYPE_MAC_KEY) {
            return need(macKeys.get(slot), "MAC key not loaded");
        }
        throw new IllegalStateException("unknown key type " + keyType);
    }

    private static byte[] unwrap(byte[] kek, String keyHex, String kcvHex, String missing) {
        byte[] key = key(des(need(kek, missing), fromHex(keyHex), false));
        if (kcvHex != null && !toHex(kcv(key)).startsWith(kcvHex.toUpperCase())) {
            throw new IllegalStateException("check value mismatch");
        }
        return key;
    }

    private static byte[] key(byte[] key) {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            throw new IllegalStateException("bad key length");
        }
        return key.clone();
    }

    private static byte[] need(byte[] key, String message) {
        if (key == null) {
            throw new IllegalStateException(message);
        }
        return key;
    }

    private static byte[] kcv(byte[] key) {
        return Arrays.copyOf(des(key, new byte[8], true), 4);
    }

    private static byte[] des(byte[] key, byte[] data, boolean encrypt) {
        if (data.length % 8 != 0) {
            throw new IllegalStateException("data is not whole blocks");
        }
        byte[] full = key.length == 16 ? Arrays.copyOf(key, 24) : key;
        if (key.length == 16) {
            System.arraycopy(key, 0, full, 16, 8);
        }
        return cipher(key.length == 8 ? "DES" : "DESede", full, data, encrypt);
    }

    private static byte[] cipher(String algorithm, byte[] key, byte[] data, boolean encrypt) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
