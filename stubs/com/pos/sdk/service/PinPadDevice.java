// Stand-in for the secure PIN pad of the terminal's device service: key tables, check values,
// data encryption, MACs and PIN entry by the cardholder.
package com.pos.sdk.service;

import android.os.RemoteException;

import com.pos.sdk.pinpad.KeyCommand;
import com.pos.sdk.pinpad.KeyType2;
import com.pos.sdk.pinpad.PinPadConfig;
import com.pos.sdk.pinpad.PinPadInfo;
import com.pos.sdk.pinpad.PinPadPinCallback;
import com.pos.sdk.pinpad.PinPadRemote;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Three key tables: terminal keys (TEK slots, loaded in clear or under another TEK), key
 * encryption keys (KEK slots, loaded under a TEK) and work keys by kind (PIN, MAC, data, DEK) and
 * slot, loaded under a KEK. A check value is read from the table its key type names. Data is
 * encrypted with the data key of the slot, MACs are made with the MAC key of the slot (or with
 * the TEK for a process-key command). PIN entry waits for the digits the cardholder types (see
 * type) and answers with an ISO 9564 format 0 PIN block. The config's key index names a master key
 * (a TEK); in the work-key PIN mode (0, the default) the block is made with the PIN work key last
 * loaded under that master (through a KEK loaded under it), in the process-key mode with the TEK.
 */
public class PinPadDevice extends PinPadRemote.PinPadStub {
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_NO_KEY = 2;
    public static final int ERROR_PIN_LENGTH = 3;

    private static final int WORK_KEY_USAGE = 0x80;

    /** Work key kinds, by the key type code of the load calls: 0 data, 1 PIN, 2 MAC, 6 DEK. */
    private static final int KIND_DATA = 0;
    private static final int KIND_PIN = 1;
    private static final int KIND_MAC = 2;
    private static final int KIND_DEK = 6;

    private final Map<Integer, byte[]> terminalKeys = new HashMap<>();
    private final Map<Integer, byte[]> keyEncryptionKeys = new HashMap<>();
    private final Map<Integer, byte[]> workKeys = new HashMap<>();
    /** The TEK each KEK was loaded under, and the PIN work key of each TEK. */
    private final Map<Integer, Integer> masterOfKek = new HashMap<>();
    private final Map<Integer, byte[]> pinKeyOfMaster = new HashMap<>();
    private String typedPin;
    private boolean cancelPressed;
    private int entrySession;
    private boolean keypadEnabled;
    private boolean shuffle;
    private boolean dukptMode;

    /**
     * The cardholder types these digits and presses Enter.
     */
    public synchronized void type(String digits) {
        typedPin = digits;
        notifyAll();
    }

    /**
     * The cardholder presses Cancel.
     */
    public synchronized void pressCancel() {
        cancelPressed = true;
        notifyAll();
    }


    @Override
    public synchronized boolean checkSignature(byte tekId, byte[] data, byte[] checkValue) {
        return store(terminalKeys, tekId, data, checkValue);
    }

    @Override
    public synchronized boolean verifyMacResult(byte mode, byte tekId, byte tmkId, byte[] data, byte[] checkValue) {
        byte[] key = unwrap(terminalKeys, tmkId, data);
        return key != null && store(terminalKeys, tekId, key, checkValue);
    }

    @Override
    public synchronized boolean checkMac(byte keyType, byte[] data, byte keyId, byte tmkId) {
        byte[] checkValue = null;
        if (data.length % 8 == 4) {
            checkValue = Arrays.copyOfRange(data, data.length - 4, data.length);
            data = Arrays.copyOf(data, data.length - 4);
        }
        byte[] key = unwrap(keyEncryptionKeys, tmkId, data);
        if (key == null || !store(workKeys, slot(keyType, keyId), key, checkValue)) {
            return false;
        }
        if (keyType == KIND_PIN && masterOfKek.containsKey(tmkId & 0xFF)) {
            pinKeyOfMaster.put(masterOfKek.get(tmkId & 0xFF), key.clone());
        }
        return true;
    }

    @Override
    public synchronized boolean compareMac(byte keyType, byte tmkId, byte tekId, byte[] data, byte[] checkValue) {
        byte[] key = unwrap(terminalKeys, tmkId, data);
        if (key == null || !store(keyEncryptionKeys, tekId, key, checkValue)) {
            return false;
        }
        masterOfKek.put(tekId & 0xFF, tmkId & 0xFF);
        return true;
    }

    @Override
    public synchronized boolean checkKeyData(byte[] data, byte tmkId) {
        byte[] key = terminalKeys.get(tmkId & 0xFF);
        return key != null && Arrays.equals(key, data);
    }

    @Override
    public void startPinEntry(PinPadConfig config, PinPadPinCallback callback) {
        startPinEntryWithTimeout(config, callback, config.getTimeout());
    }

    @Override
    public synchronized byte[] encryptPin(PinPadInfo request) {
        byte[] key = (request.getKeyIndex() & 0xFF) == WORK_KEY_USAGE
                ? workKeys.get(slot(KIND_MAC, request.getKeyType()))
                : terminalKeys.get(request.getKeyType() & 0xFF);
        if (key == null || request.getData() == null) {
            return null;
        }
        byte[] data = fromHex(request.getData());
        int algorithm = request.getPinMode();
        if (algorithm == KeyCommand.MacAlgorithm.TYPE_X919.ordinal()) {
            return TripleDes.retailMac(key, data);
        }
        return TripleDes.cbcMac(key, data);
    }

    @Override
    public void startPinEntryWithTimeout(final PinPadConfig config, final PinPadPinCallback callback, final int timeout) {
        final int session;
        synchronized (this) {
            session = ++entrySession;
        }
        new Thread(() -> runPinEntry(session, config, callback, timeout), "pin-entry").start();
    }

    @Override
    public synchronized byte[] encryptData(boolean isEncrypt, byte keyIndex, byte[] data, byte[] iv) {
        return crypt(workKeys.get(slot(KIND_DATA, keyIndex)), isEncrypt, data, iv, true);
    }

    @Override
    public synchronized byte[] decryptData(boolean isEncrypt, byte keyIndex, byte[] data, byte[] iv) {
        return crypt(workKeys.get(slot(KIND_DATA, keyIndex)), isEncrypt, data, iv, false);
    }

    @Override
    public synchronized boolean isKeyLoaded(byte index) {
        dukptMode = index == (byte) 0x81;
        return true;
    }

    @Override
    public synchronized boolean setKeypadEnabled(boolean enabled) {
        keypadEnabled = enabled;
        return true;
    }

    @Override
    public synchronized void reset() {
        terminalKeys.clear();
        keyEncryptionKeys.clear();
        workKeys.clear();
        masterOfKek.clear();
        pinKeyOfMaster.clear();
    }

    @Override
    public synchronized void initialize() {
        // ends any PIN entry in progress without an answer
        entrySession++;
        typedPin = null;
        cancelPressed = false;
        notifyAll();
    }

    @Override
    public byte[] getPinData() {
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        return random;
    }

    @Override
    public synchronized byte[] getKeyCheckValue(byte version, byte keyType, byte index) {
        byte[] key = keyOfType(keyType, index);
        if (key == null) {
            return null;
        }
        return TripleDes.checkValue(key, version == 0 ? 4 : 8);
    }

    @Override
    public synchronized void setDebugMode(boolean enabled) {
        shuffle = enabled;
    }

    @Override
    public synchronized byte[] calculateMac(boolean isSm, byte index, byte[] data) {
        return crypt(terminalKeys.get(index & 0xFF), isSm, data, null, false);
    }

    @Override
    public synchronized byte[] generateMac(boolean isSm, byte index, byte[] data) {
        return crypt(terminalKeys.get(index & 0xFF), isSm, data, null, true);
    }

    private void runPinEntry(int session, PinPadConfig config, PinPadPinCallback callback, int timeout) {
        String pin;
        boolean cancelled;
        synchronized (this) {
            long end = System.currentTimeMillis() + timeout;
            while (session == entrySession && typedPin == null && !cancelPressed
                    && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (session != entrySession) {
                return;
            }
            pin = typedPin;
            cancelled = cancelPressed;
            typedPin = null;
            cancelPressed = false;
        }
        try {
            if (cancelled) {
                callback.onReadPinCancel();
                return;
            }
            if (pin == null) {
                callback.onError(ERROR_TIMEOUT, "PIN entry timed out");
                return;
            }
            for (int i = 1; i <= pin.length(); i++) {
                callback.onReadingPin(i, stars(i));
            }
            if (pin.length() < config.getMinLength() || pin.length() > config.getMaxLength()) {
                callback.onError(ERROR_PIN_LENGTH, "PIN length out of range");
                return;
            }
            byte[] key;
            synchronized (this) {
                key = (config.getPinMode() == 0 ? pinKeyOfMaster : terminalKeys).get(config.getKeyIndex() & 0xFF);
            }
            if (key == null) {
                callback.onError(ERROR_NO_KEY, "PIN key not loaded");
                return;
            }
            callback.onReadPinSuccess(TripleDes.ecb(key, clearPinBlock(pin, config.getPinBlock()), true));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * ISO 9564 format 0: 0, the PIN length, the digits padded with F, XORed with the account field.
     */
    static byte[] clearPinBlock(String pin, String accountField) {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        byte[] block = fromHex(pinField.toString());
        byte[] account = fromHex(accountField);
        for (int i = 0; i < 8; i++) {
            block[i] ^= account[i];
        }
        return block;
    }

    private byte[] keyOfType(byte keyType, byte index) {
        if (keyType == KeyType2.TEK.ordinal()) {
            return terminalKeys.get(index & 0xFF);
        }
        if (keyType == KeyType2.PIKEK.ordinal() || keyType == KeyType2.MAKEK.ordinal() || keyType == KeyType2.TDKEK.ordinal()) {
            return keyEncryptionKeys.get(index & 0xFF);
        }
        if (keyType == KeyType2.PIK.ordinal()) {
            return workKeys.get(slot(KIND_PIN, index));
        }
        if (keyType == KeyType2.MAK.ordinal()) {
            return workKeys.get(slot(KIND_MAC, index));
        }
        if (keyType == KeyType2.TDK.ordinal()) {
            return workKeys.get(slot(KIND_DATA, index));
        }
        if (keyType == 0x10) {
            return workKeys.get(slot(KIND_DEK, index));
        }
        return null;
    }

    private static int slot(int kind, byte index) {
        return (kind << 8) | (index & 0xFF);
    }

    private boolean store(Map<Integer, byte[]> table, byte index, byte[] key, byte[] checkValue) {
        return store(table, index & 0xFF, key, checkValue);
    }

    private boolean store(Map<Integer, byte[]> table, int slot, byte[] key, byte[] checkValue) {
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            return false;
        }
        if (checkValue != null && !Arrays.equals(TripleDes.checkValue(key, checkValue.length), checkValue)) {
            return false;
        }
        table.put(slot, key.clone());
        return true;
    }

    private static byte[] unwrap(Map<Integer, byte[]> table, byte kekId, byte[] data) {
        byte[] kek = table.get(kekId & 0xFF);
        if (kek == null || data == null || data.length % 8 != 0) {
            return null;
        }
        return TripleDes.ecb(kek, data, false);
    }

    private static byte[] crypt(byte[] key, boolean sm4, byte[] data, byte[] iv, boolean encrypt) {
        // only triple DES: SM4 is not fitted
        if (key == null || sm4 || data == null || data.length % 8 != 0) {
            return null;
        }
        return iv == null ? TripleDes.ecb(key, data, encrypt) : TripleDes.cbc(key, iv, data, encrypt);
    }

    private static String stars(int count) {
        char[] stars = new char[count];
        Arrays.fill(stars, '*');
        return new String(stars);
    }

    static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
