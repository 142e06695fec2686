// Stand-in for the terminal vendor's PIN pad (not served by any registry). It keeps the key
// hierarchy a PIN pad keeps: transport keys (type 14) loaded in clear, main keys (type 0) loaded in
// clear or under a transport key, work keys under a main key (4 PIN, 5 MAC, 6 data), and DUKPT
// slots (initial key and KSN). It computes key check values, data encryption (mode 3 encrypts,
// 4 decrypts; ECB, CBC when a random/IV is given), the retail MAC (type 0), and PIN blocks
// (ISO 9564 format 0, encrypted under the PIN key). PIN entry runs on the touch screen: the caller
// gives the key rectangles (13 records of 8 bytes: digits 1-9, 0, cancel, clear, enter) and each
// touch() on the screen presses the key under it.
package com.android.topwise.topusdkservice.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.pinpad.GetPinListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Pinpad extends AidlPinpad.Stub {
    public static final int MAIN_KEY = 0;
    public static final int PIN_KEY = 4;
    public static final int MAC_KEY = 5;
    public static final int DATA_KEY = 6;
    public static final int TRANSPORT_KEY = 14;

    public static final int ERROR_NO_KEY = -2;
    public static final int ERROR_PARAM = -1;

    private static final int KEY_CANCEL = 10;
    private static final int KEY_CLEAR = 11;
    private static final int KEY_ENTER = 12;

    private final Map<String, byte[]> keys = new HashMap<>();
    private final Map<Integer, byte[][]> dukpt = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pinpad");
        t.setDaemon(true);
        return t;
    });
    private int keyboardMode;
    private PinSession session;

    private static final class PinSession {
        GetPinListener listener;
        byte[] pinKey;
        String pan;
        int minLength;
        int maxLength;
        byte[] layout;
        StringBuilder pin = new StringBuilder();
        ScheduledFuture<?> timeout;
    }

    private static String slot(int type, int id) {
        return type + "/" + id;
    }

    private static boolean validKey(byte[] key) {
        return key != null && (key.length == 8 || key.length == 16 || key.length == 24);
    }

    private synchronized boolean store(int type, int id, byte[] key, byte[] checkValue) {
        if (!validKey(key)) return false;
        if (checkValue != null && checkValue.length > 0) {
            byte[] kcv = Crypto.kcv(key);
            if (checkValue.length > kcv.length || !Arrays.equals(checkValue, Arrays.copyOf(kcv, checkValue.length))) {
                return false;
            }
        }
        keys.put(slot(type, id), key.clone());
        return true;
    }

    private synchronized byte[] key(int type, int id) {
        return keys.get(slot(type, id));
    }

    private byte[] unwrap(byte[] kek, byte[] encryptedKey) {
        if (kek == null || encryptedKey == null || encryptedKey.length % 8 != 0 || encryptedKey.length == 0) return null;
        return Crypto.tdes(kek, encryptedKey, false);
    }

    @Override
    public boolean loadTEK(int tekId, byte[] key, byte[] checkValue) {
        return store(TRANSPORT_KEY, tekId, key, checkValue);
    }

    @Override
    public boolean loadMainkey(int mainKeyId, byte[] key, byte[] checkValue) {
        return store(MAIN_KEY, mainKeyId, key, checkValue);
    }

    @Override
    public boolean loadEncryptMainkey(int tekId, int mainKeyId, byte[] encryptedKey, byte[] checkValue) {
        return store(MAIN_KEY, mainKeyId, unwrap(key(TRANSPORT_KEY, tekId), encryptedKey), checkValue);
    }

    @Override
    public boolean loadWorkKey(int keyType, int mainKeyId, int workKeyId, byte[] encryptedKey, byte[] checkValue) {
        if (keyType != PIN_KEY && keyType != MAC_KEY && keyType != DATA_KEY) return false;
        return store(keyType, workKeyId, unwrap(key(MAIN_KEY, mainKeyId), encryptedKey), checkValue);
    }

    @Override
    public byte[] getKeyCheckValue(int keyType, int keyId) {
        byte[] key = key(keyType, keyId);
        return key == null ? null : Crypto.kcv(key);
    }

    @Override
    public int encryptByTdk(int tdkId, byte mode, byte[] random, byte[] data, byte[] out) {
        return cryptByTdk(tdkId, mode, data, random, out);
    }

    @Override
    public int cryptByTdk(int tdkId, byte mode, byte[] data, byte[] random, byte[] out) {
        byte[] key = key(DATA_KEY, tdkId);
        if (key == null) return ERROR_NO_KEY;
        if ((mode != 3 && mode != 4) || data == null || data.length % 8 != 0 || out == null || out.length < data.length
                || (random != null && random.length != 8)) {
            return ERROR_PARAM;
        }
        byte[] result = Crypto.tdes(key, data, mode == 3, random);
        System.arraycopy(result, 0, out, 0, result.length);
        return 0;
    }

    @Override
    public int getMac(Bundle param, byte[] out) {
        byte[] key = key(MAC_KEY, param.getInt("wkeyid"));
        if (key == null) return ERROR_NO_KEY;
        byte[] data = param.getByteArray("data");
        if (param.getInt("type") != 0 || data == null || out == null || out.length < 8) return ERROR_PARAM;
        System.arraycopy(Crypto.retailMac(key, data), 0, out, 0, 8);
        return 0;
    }

    @Override
    public synchronized void setPinKeyboardMode(int mode) {
        keyboardMode = mode;
    }

    @Override
    public void getPin(Bundle param, GetPinListener listener) throws RemoteException {
        byte[] pinKey = key(PIN_KEY, param.getInt("wkeyid"));
        byte[] layout = param.getByteArray("pin_key_layout");
        if (pinKey == null || param.getInt("keytype") != 0) {
            listener.onError(ERROR_NO_KEY);
            return;
        }
        if (layout == null || layout.length < 13 * 8) {
            listener.onError(ERROR_PARAM);
            return;
        }
        PinSession s = new PinSession();
        s.listener = listener;
        s.pinKey = pinKey;
        s.pan = param.getString("pan");
        s.minLength = param.getInt("minlength", 4);
        s.maxLength = param.getInt("maxlength", 12);
        s.layout = layout.clone();
        synchronized (this) {
            endSession();
            session = s;
            s.timeout = timer.schedule(() -> {
                if (end(s)) fire(s, l -> l.onTimeout());
            }, param.getInt("timeout", 60), TimeUnit.SECONDS);
        }
    }

    @Override
    public void stopGetPin() {
        PinSession s;
        synchronized (this) {
            s = session;
            endSession();
        }
        if (s != null) fire(s, GetPinListener::onStopGetPin);
    }

    /** A touch on the screen at (x, y); it presses the PIN key whose rectangle holds the point. */
    public void touch(int x, int y) {
        PinSession s;
        int key;
        synchronized (this) {
            s = session;
            if (s == null) return;
            key = keyAt(s.layout, x, y);
        }
        if (key < 0) return;
        if (key == KEY_CANCEL) {
            if (end(s)) fire(s, GetPinListener::onCancelKeyPress);
        } else if (key == KEY_ENTER) {
            byte[] block;
            synchronized (this) {
                if (session != s || s.pin.length() < s.minLength) return;
                block = Crypto.tdes(s.pinKey, Crypto.pinBlockFormat0(s.pin.toString(), s.pan), true);
                endSession();
            }
            fire(s, l -> l.onConfirmInput(block));
        } else {
            int len;
            synchronized (this) {
                if (session != s) return;
                if (key == KEY_CLEAR) {
                    if (s.pin.length() > 0) s.pin.setLength(s.pin.length() - 1);
                } else if (s.pin.length() < s.maxLength) {
                    s.pin.append(key == 9 ? '0' : (char) ('1' + key));
                } else {
                    return;
                }
                len = s.pin.length();
            }
            fire(s, l -> l.onInputKey(len, null));
        }
    }

    private static int keyAt(byte[] layout, int x, int y) {
        for (int i = 0; i < 13; i++) {
            int left = word(layout, i * 8), top = word(layout, i * 8 + 2);
            int right = word(layout, i * 8 + 4), bottom = word(layout, i * 8 + 6);
            if (x >= left && x < right && y >= top && y < bottom) return i;
        }
        return -1;
    }

    private static int word(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    private synchronized boolean end(PinSession s) {
        if (session != s) return false;
        endSession();
        return true;
    }

    private void endSession() {
        if (session != null && session.timeout != null) session.timeout.cancel(false);
        session = null;
    }

    private interface Event {
        void fire(GetPinListener listener) throws RemoteException;
    }

    private static void fire(PinSession s, Event event) {
        try {
            event.fire(s.listener);
        } catch (RemoteException ignored) {
        }
    }

    /** Key type 0 loads an initial key (IPEK) with its 10-byte KSN into the DUKPT slot. */
    @Override
    public synchronized boolean loadDuKPTkey(int keyType, int index, byte[] key, byte[] ksn) {
        if (keyType != 0 || key == null || key.length != 16 || ksn == null || ksn.length != 10) return false;
        dukpt.put(index, new byte[][]{key.clone(), ksn.clone(), Crypto.dukptKey(key, ksn)});
        return true;
    }

    /** Moves the slot to its next transaction key: the KSN counter advances and the key is derived. */
    @Override
    public synchronized boolean dukptKeyBdkToIpek(int index) {
        byte[][] s = dukpt.get(index);
        if (s == null) return false;
        s[1] = Crypto.nextKsn(s[1]);
        s[2] = Crypto.dukptKey(s[0], s[1]);
        return true;
    }

    /** The slot's current KSN (the flag is not used by this stand-in). */
    @Override
    public synchronized byte[] getDUKPTKsn(int index, boolean full) {
        byte[][] s = dukpt.get(index);
        return s == null ? null : s[1].clone();
    }
}
