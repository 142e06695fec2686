// Stand-in for the secure PIN pad of the vendor's device service (package com.dorvafen.ysdk). It
// keeps the key store of a device (key-loading keys, master keys loaded under them, work keys of
// type PIN 0 / MAC 1 / data 2 loaded under a master key), does the ciphers in software, and takes
// the PIN from key presses (press, pressOk, pressCancel), returning an ISO 9564 format 0 block
// under the PIN work key.
package com.dorvafen.ysdk;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.device.pinpad.CheckKeyObj;
import com.dorvafen.yapi.device.pinpad.DesCipherParams;
import com.dorvafen.yapi.device.pinpad.PinKeyType;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.yapi.device.pinpad.PinPadInputListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StandInPinPad extends PinPad.Stub {
    static final byte KEY_DIGIT = 123, KEY_BACK = -123, KEY_CANCEL = -94, KEY_OK = 124;
    static final int RESULT_CANCEL = -7006, RESULT_ERROR = -1;

    private final Map<Integer, byte[]> keyLoadingKeys = new HashMap<>();
    private final Map<Integer, byte[]> masterKeys = new HashMap<>();
    private final Map<String, byte[]> workKeys = new HashMap<>();
    private final Map<Integer, Integer> ksnCounters = new HashMap<>();
    private int timeoutSeconds;
    private int[] pinLengths = {4, 12};

    private PinPadInputListener pinListener;
    private byte[] pinKey;
    private String pan;
    private final StringBuilder digits = new StringBuilder();

    private static String work(int masterIndex, int keyType) {
        return masterIndex + ":" + keyType;
    }

    @Override
    public synchronized int getKeyStatus(int keyIndex) {
        return masterKeys.containsKey(keyIndex) || keyLoadingKeys.containsKey(keyIndex) ? 0 : RESULT_ERROR;
    }

    @Override
    public synchronized boolean format() {
        keyLoadingKeys.clear();
        masterKeys.clear();
        workKeys.clear();
        ksnCounters.clear();
        return true;
    }

    @Override
    public synchronized int getDeviceInfo(int keyIndex, boolean increase) {
        int ksn = ksnCounters.getOrDefault(keyIndex, 0);
        if (increase) ksnCounters.put(keyIndex, ++ksn);
        return ksn;
    }

    @Override
    public synchronized int verifySignature(int keyIndex, byte[] key, byte[] checkValue) {
        if (!checks(key, checkValue)) return RESULT_ERROR;
        keyLoadingKeys.put(keyIndex, key.clone());
        return 0;
    }

    @Override
    public synchronized int verifyMac(int keyIndex, byte[] key, byte[] checkValue, int kekIndex) {
        byte[] kek = keyLoadingKeys.get(kekIndex);
        if (kek == null || key == null) return RESULT_ERROR;
        byte[] clear = Des.decrypt(kek, key);
        if (!checks(clear, checkValue)) return RESULT_ERROR;
        masterKeys.put(keyIndex, clear);
        return 0;
    }

    @Override
    public synchronized int computeMac(int masterIndex, int keyType, byte[] key, int length) {
        byte[] master = masterKeys.get(masterIndex);
        if (master == null || key == null) return RESULT_ERROR;
        workKeys.put(work(masterIndex, keyType), Des.decrypt(master, Arrays.copyOf(key, length)));
        return 0;
    }

    @Override
    public synchronized int loadDataKey(int keyIndex, int mode, byte[] key, int length) {
        if (key == null) return RESULT_ERROR;
        masterKeys.put(keyIndex, Arrays.copyOf(key, length));
        return 0;
    }

    @Override
    public synchronized CheckKeyObj getKey(PinKeyType keyType, int keyIndex) {
        byte[] key;
        switch (keyType) {
            case DES_KEK_KEY: key = keyLoadingKeys.get(keyIndex); break;
            case DES_PIN_KEY: key = workKeys.get(work(keyIndex, 0)); break;
            case DES_MAC_KEY: key = workKeys.get(work(keyIndex, 1)); break;
            case DES_DATA_KEY: key = workKeys.get(work(keyIndex, 2)); break;
            default: key = masterKeys.get(keyIndex);
        }
        return new CheckKeyObj(keyType.name(), keyIndex, key == null ? "" : Des.hex(Des.checkValue(key)));
    }

    @Override
    public synchronized byte[] generateMac(DesCipherParams params) {
        int keyType = params.getKeyType() == DesCipherParams.WorkKeyType.DES_WK_PIN ? 0
                : params.getKeyType() == DesCipherParams.WorkKeyType.DES_WK_MAC ? 1 : 2;
        byte[] key = workKeys.get(work(params.getIndexes()[0], keyType));
        if (key == null) return null;
        byte[] data = Des.pad(params.getData());
        return params.getCipherMode() == DesCipherParams.CipherMode.DECRYPT ? Des.decrypt(key, data) : Des.encrypt(key, data);
    }

    /**
     * Algorithm 3 is the ANSI X9.19 MAC; any other gives the triple-DES CBC MAC.
     */
    @Override
    public synchronized byte[] getPinBlock(int masterIndex, int keyType, int algorithm, byte[] data, Bundle extra) {
        byte[] key = workKeys.get(work(masterIndex, keyType));
        if (key == null) return null;
        return algorithm == 3 ? Des.retailMac(key, Des.pad(data)) : Des.cbcMac(key, Des.pad(data));
    }

    @Override
    public synchronized byte[] calculateData(int keyIndex, byte[] data, int length, int algorithm, int mode) {
        byte[] key = masterKeys.get(keyIndex);
        if (key == null) return null;
        byte[] block = Des.pad(Arrays.copyOf(data, length));
        return mode == 1 ? Des.decrypt(key, block) : Des.encrypt(key, block);
    }

    /**
     * The PIN block of a PIN taken elsewhere (ASCII digits) for the PAN, under the PIN work key of
     * the master key; the block is made in ISO 9564 format 0 whatever the mode.
     */
    @Override
    public synchronized int calculatePinBlock(int mode, int keyType, int masterIndex, byte[] pan, byte[] pin, byte[] out) {
        byte[] key = workKeys.get(work(masterIndex, keyType));
        if (key == null || pin == null || pan == null) return RESULT_ERROR;
        byte[] block = Des.encrypt(key, isoFormat0(new String(pin), new String(pan)));
        System.arraycopy(block, 0, out, 0, Math.min(out.length, block.length));
        return 0;
    }

    @Override
    public synchronized void setTimeOut(int seconds) {
        timeoutSeconds = seconds;
    }

    public synchronized int getTimeOut() {
        return timeoutSeconds;
    }

    @Override
    public synchronized void setSupportPinLen(int[] lengths) {
        pinLengths = lengths.clone();
    }

    @Override
    public void inputOnlinePin(Bundle param, byte[] pan, int masterIndex, int mode, PinPadInputListener listener) throws RemoteException {
        byte[] key;
        synchronized (this) {
            key = workKeys.get(work(masterIndex, 0));
            if (key != null) {
                pinListener = listener;
                pinKey = key;
                this.pan = new String(pan);
                digits.setLength(0);
            }
        }
        if (key == null) listener.onInputResult(RESULT_ERROR, null, null);
    }

    @Override
    public synchronized void cancelInput() {
        pinListener = null;
        digits.setLength(0);
    }

    /**
     * The cardholder presses a digit key.
     */
    public void press(char digit) throws RemoteException {
        PinPadInputListener listener;
        synchronized (this) {
            listener = pinListener;
            if (listener == null || digits.length() == pinLengths[pinLengths.length - 1]) return;
            digits.append(digit);
        }
        listener.onSendKey(KEY_DIGIT);
    }

    public void pressBack() throws RemoteException {
        PinPadInputListener listener;
        synchronized (this) {
            listener = pinListener;
            if (listener == null) return;
            if (digits.length() > 0) digits.setLength(digits.length() - 1);
        }
        listener.onSendKey(KEY_BACK);
    }

    /**
     * The cardholder confirms; a PIN shorter than the shortest allowed length is not taken.
     */
    public void pressOk() throws RemoteException {
        PinPadInputListener listener;
        byte[] block;
        synchronized (this) {
            listener = pinListener;
            if (listener == null || digits.length() < pinLengths[0]) return;
            block = Des.encrypt(pinKey, isoFormat0(digits.toString(), pan));
            pinListener = null;
            digits.setLength(0);
        }
        listener.onSendKey(KEY_OK);
        listener.onInputResult(0, block, Des.hex(block));
    }

    public void pressCancel() throws RemoteException {
        PinPadInputListener listener;
        synchronized (this) {
            listener = pinListener;
            pinListener = null;
            digits.setLength(0);
        }
        if (listener == null) return;
        listener.onSendKey(KEY_CANCEL);
        listener.onInputResult(RESULT_CANCEL, null, null);
    }

    static byte[] isoFormat0(String pin, String pan) {
        StringBuilder pinField = new StringBuilder(String.format("0%X", pin.length())).append(pin);
        while (pinField.length() < 16) pinField.append('F');
        String digitsOfPan = pan.replaceAll("[^0-9]", "");
        String panPart = digitsOfPan.substring(0, digitsOfPan.length() - 1);
        if (panPart.length() > 12) panPart = panPart.substring(panPart.length() - 12);
        StringBuilder panField = new StringBuilder("0000");
        for (int i = panPart.length(); i < 12; i++) panField.append('0');
        panField.append(panPart);
        byte[] a = Des.unhex(pinField.toString()), b = Des.unhex(panField.toString());
        for (int i = 0; i < 8; i++) a[i] ^= b[i];
        return a;
    }

    private static boolean checks(byte[] key, byte[] checkValue) {
        if (key == null) return false;
        if (checkValue == null) return true;
        byte[] kcv = Des.checkValue(key);
        return Arrays.equals(Arrays.copyOf(kcv, checkValue.length), checkValue);
    }
}
