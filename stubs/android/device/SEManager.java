// Stand-in for the i9100 firmware's security module manager (android.device.SEManager, a framework
// class of the device, not in the tree, not served by a registry). It keeps the module's state:
// keys by type and index, DUKPT key sets, the beeper, the module's RSA key and the PIN entry in
// progress on the secure keypad; the cryptography is done for real. The module is one chip, so the
// state is shared by every SEManager object. The cardholder's side of the keypad is driven through
// pressDigits / pressBackspace / pressEnter / pressCancel.
package android.device;

import android.os.Bundle;
import android.os.IInputActionListener;
import android.os.RemoteException;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key types as the SDK uses them: 4 master key, 3 MAC, 2 PIN and 1 data work keys (DES family),
 * 13 AES master key, 12-10 AES work keys. Algorithms: 1 and 2 DES/3DES by key length, 3 SM4, 7 AES ECB,
 * 8 AES CBC. Results: 0 done, -1 no such key, -3 bad data length, -2 not offered by this module.
 */
public class SEManager {
    private static final int OK = 0;
    private static final int NO_KEY = -1;
    private static final int NOT_OFFERED = -2;
    private static final int BAD_LENGTH = -3;
    private static final int MASTER_KEY = 4;
    private static final int MAC_KEY = 3;
    private static final int AES_MAC_KEY = 12;
    private static final int PIN_KEY = 2;

    /** Entry events: a key, done, cancel, timeout. */
    private static final int EVENT_KEY = 2;
    private static final int EVENT_DONE = 0;
    private static final int EVENT_CANCEL = 16;
    private static final int EVENT_TIMEOUT = 17;
    private static final int EVENT_ERROR = -2;

    private static final Map<String, byte[]> KEYS = new HashMap<>();
    private static final Map<Integer, DukptSet> DUKPT = new HashMap<>();
    private static final List<Integer> BEEPS = new ArrayList<>();
    private static KeyPair rsa;
    private static PinEntry entry;

    /**
     * The EMV kernel's offline PIN callback: result, PIN length and the block.
     */
    public interface PedInputListener {
        void onChanged(int ret, int len, byte[] block);
    }

    private static final class DukptSet {
        final byte[] ipek;
        final byte[] ksn;

        DukptSet(byte[] ipek, byte[] ksn) {
            this.ipek = ipek;
            this.ksn = ksn;
        }
    }

    private static final class PinEntry {
        final Bundle params;
        final IInputActionListener listener;
        final PedInputListener offline;
        final StringBuilder digits = new StringBuilder();
        final Timer timer = new Timer("pin-timeout", true);

        PinEntry(Bundle params, IInputActionListener listener, PedInputListener offline) {
            this.params = params;
            this.listener = listener;
            this.offline = offline;
        }
    }

    public int open() {
        return OK;
    }

    public int close() {
        return OK;
    }

    /**
     * count beeps of ms each; a count of 0 stops the beeper.
     */
    public int setBeeper(int count, int volume, int ms) {
        synchronized (BEEPS) {
            for (int i = 0; i < count; i++) {
                BEEPS.add(ms);
            }
        }
        return OK;
    }

    // ---- keys ----

    public int deleteKey(int keyType, int keyNo, byte[] keyCheck, byte[] status) {
        synchronized (KEYS) {
            return KEYS.remove(id(keyType, keyNo)) != null ? OK : NO_KEY;
        }
    }

    /**
     * Stores a key; with encKeyIndex 0 the key is given in clear, else it is enciphered (3DES
     * ECB) under the master key of that index.
     */
    public int downloadKey(int keyType, int keyNo, int encKeyIndex, byte[] keyData, int keyLen,
                           byte[] keyCheck, byte[] status) {
        byte[] key = Arrays.copyOf(keyData, keyLen);
        if (encKeyIndex != 0) {
            byte[] kek = key(MASTER_KEY, encKeyIndex);
            if (kek == null) {
                return NO_KEY;
            }
            key = crypt(kek, 1, false, null, key);
            if (key == null) {
                return BAD_LENGTH;
            }
        }
        store(keyType, keyNo, key);
        return OK;
    }

    /**
     * Stores a key enciphered (ECB, algorithm alg) under the key encKeyType/encKeyIndex.
     */
    public int downloadKeyEx(int keyType, int keyNo, int encKeyType, int encKeyIndex, int alg,
                             byte[] keyData, int keyLen, int mode, byte[] iv, int ivLen,
                             byte[] keyCheck, byte[] status) {
        byte[] kek = key(encKeyType, encKeyIndex);
        if (kek == null) {
            return NO_KEY;
        }
        byte[] key = crypt(kek, alg, false, null, Arrays.copyOf(keyData, keyLen));
        if (key == null) {
            return BAD_LENGTH;
        }
        store(keyType, keyNo, key);
        return OK;
    }

    public int encryptData(int keyType, int keyNo, int alg, byte[] iv, int ivLen, int mode,
                           byte[] in, int len, byte[] out, byte[] status) {
        return cipher(keyType, keyNo, alg, iv, ivLen, in, len, out, true);
    }

    public int decryptData(int keyType, int keyNo, int alg, byte[] iv, int ivLen, int mode,
                           byte[] in, int len, byte[] out, byte[] status) {
        return cipher(keyType, keyNo, alg, iv, ivLen, in, len, out, false);
    }

    /**
     * MAC over the MAC key keyNo: mode 0 3DES CBC-MAC, mode 1 ANSI X9.19 retail MAC, mode 4 AES
     * CBC-MAC over the AES MAC key; data padded with zeros.
     */
    public int pciGetMac(byte keyNo, int len, byte[] in, byte[] out, byte mode) {
        byte[] data = Arrays.copyOf(in, len);
        byte[] mac;
        if (mode == 4) {
            byte[] key = key(AES_MAC_KEY, keyNo);
            if (key == null) {
                return NO_KEY;
            }
            mac = cbcMac(key, 7, data, 16);
        } else {
            byte[] key = key(MAC_KEY, keyNo);
            if (key == null) {
                return NO_KEY;
            }
            mac = mode == 1 ? retailMac(key, data) : cbcMac(key, 1, data, 8);
            if (mac == null) {
                return NOT_OFFERED;
            }
        }
        System.arraycopy(mac, 0, out, 0, Math.min(mac.length, out.length));
        return OK;
    }

    /**
     * The module's own MAC (ANSI X9.19) over the key keyType/keyNo.
     */
    public int calculateMAC(int keyType, int keyNo, int alg, int mode, byte[] in, int len,
                            byte[] out, byte[] keyIndex) {
        byte[] key = key(keyType, keyNo);
        if (key == null) {
            return NO_KEY;
        }
        byte[] mac = retailMac(key, Arrays.copyOf(in, len));
        System.arraycopy(mac, 0, out, 0, Math.min(mac.length, out.length));
        return OK;
    }

    public boolean getRSAPublicKeyModel(byte[] publicKeyModel, int[] publicKeyLen, int[] exponent)
            throws Exception {
        synchronized (SEManager.class) {
            if (rsa == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                rsa = generator.generateKeyPair();
            }
        }
        RSAPublicKey pub = (RSAPublicKey) rsa.getPublic();
        byte[] modulus = unsigned(pub.getModulus());
        if (publicKeyModel.length < modulus.length) {
            return false;
        }
        System.arraycopy(modulus, 0, publicKeyModel, 0, modulus.length);
        publicKeyLen[0] = modulus.length;
        exponent[0] = pub.getPublicExponent().intValue();
        return true;
    }

    // ---- DUKPT (ANSI X9.24-1, 3DES) ----

    /**
     * Loads a key set: the initial key comes from the BDK and the KSN when a BDK is given, else it
     * is the IPEK given.
     */
    public int downloadKeyDukpt(int keyIndex, byte[] bdk, int keyLen, byte[] ksn, int ksnLen,
                                byte[] ipek, int ipekLen) {
        if (ksn == null || ksnLen != 10) {
            return BAD_LENGTH;
        }
        byte[] initialKsn = Arrays.copyOf(ksn, 10);
        byte[] initialKey;
        if (bdk != null && keyLen == 16) {
            initialKey = ipekFrom(Arrays.copyOf(bdk, 16), initialKsn);
        } else if (ipek != null && ipekLen == 16) {
            initialKey = Arrays.copyOf(ipek, 16);
        } else {
            return BAD_LENGTH;
        }
        synchronized (DUKPT) {
            DUKPT.put(keyIndex, new DukptSet(initialKey, initialKsn));
        }
        return OK;
    }

    public int DukptGetKsn(int keySetNum, byte[] outKsn) {
        DukptSet set = dukpt(keySetNum);
        if (set == null) {
            return NO_KEY;
        }
        System.arraycopy(set.ksn, 0, outKsn, 0, Math.min(10, outKsn.length));
        return OK;
    }

    /**
     * Enciphers data (3DES ECB) with the PIN variant of the current transaction key.
     */
    public int encryptWithPEK(int keyType, int keySetNum, byte[] data, int isUpdateKsn,
                              byte[] outData, int[] outDataLength, byte[] outKsn, int[] outKsnSize) {
        DukptSet set = dukpt(keySetNum);
        if (set == null) {
            return NO_KEY;
        }
        if (isUpdateKsn == 1) {
            nextKsn(set);
        }
        byte[] key = variant(transactionKey(set), 7);
        byte[] out = crypt(key, 1, true, null, data);
        if (out == null) {
            return BAD_LENGTH;
        }
        return answer(set, out, outData, outDataLength, outKsn, outKsnSize);
    }

    /**
     * ANSI X9.19 MAC with the MAC (request) variant of the current transaction key.
     */
    public int calculateMACOfDUKPTExtend(int keySetNum, byte[] data, int isUpdateKsn,
                                         byte[] outData, int[] outDataLength, byte[] outKsn,
                                         int[] outKsnSize) {
        DukptSet set = dukpt(keySetNum);
        if (set == null) {
            return NO_KEY;
        }
        if (isUpdateKsn == 1) {
            nextKsn(set);
        }
        byte[] mac = retailMac(variant(transactionKey(set), 6), data);
        return answer(set, mac, outData, outDataLength, outKsn, outKsnSize);
    }

    /**
     * Enciphers data (3DES CBC with the IV given) with the data variant of the current transaction
     * key.
     */
    public int DukptEncryptDataIV(int dukptEncryptMode, int keyLoadIndex, int bHardToolsIndex,
                                  byte[] dataIn, int inLen, byte[] iv, int ivLen, byte[] dataOut,
                                  int[] outLen, byte[] ksn, int[] ksnLen) {
        DukptSet set = dukpt(keyLoadIndex);
        if (set == null) {
            return NO_KEY;
        }
        byte[] variantKey = variant(transactionKey(set), 5);
        byte[] dataKey = new byte[16];
        System.arraycopy(crypt(variantKey, 1, true, null, Arrays.copyOfRange(variantKey, 0, 8)), 0, dataKey, 0, 8);
        System.arraycopy(crypt(variantKey, 1, true, null, Arrays.copyOfRange(variantKey, 8, 16)), 0, dataKey, 8, 8);
        byte[] out = crypt(dataKey, 1, true, iv == null ? null : Arrays.copyOf(iv, ivLen),
                Arrays.copyOf(dataIn, inLen));
        if (out == null) {
            return BAD_LENGTH;
        }
        return answer(set, out, dataOut, outLen, ksn, ksnLen);
    }

    /** AES DUKPT (X9.24-3) and key blobs are not offered by this module. */
    public int DukptAesInitial(int keyIndex, byte[] bdk, int keyLen, byte[] ipek, int ipekLen,
                               int useInitialKey, byte[] ksn, int ksnLen) {
        return NOT_OFFERED;
    }

    public int DukptAesGetKsn(int keySetNum, byte[] outKsn) {
        return NOT_OFFERED;
    }

    public int DukptAesUpdateKsn(int keySetNum, byte[] outKsn) {
        return NOT_OFFERED;
    }

    public int DukptAesEncryptDataIV(int dukptEncryptMode, int keyLoadIndex, int bHardToolsIndex,
                                     int workKeyType, byte[] dataIn, int inLen, byte[] iv,
                                     int ivLen, byte[] dataOut, int[] outLen, byte[] ksn,
                                     int[] ksnLen) {
        return NOT_OFFERED;
    }

    public int loadDukptBlob(int index, byte[] blob, int blobLen) {
        return NOT_OFFERED;
    }

    // ---- PIN entry on the secure keypad ----

    /**
     * Starts an online PIN entry: "PINKeyNo" names the PIN key, "KeyUsage" its type, "cardNo" the
     * PAN, "timeOutMS" the time allowed, "supportPinLen" the lengths accepted. The block (ISO 9564
     * format 0, 3DES) comes with the done event: as hex text for pinAlgMode 0, as bytes with the
     * mode as event type for pinAlgMode 1.
     */
    public void getPinBlockEx(Bundle params, IInputActionListener listener) {
        start(new PinEntry(params, listener, null));
    }

    /**
     * Starts an offline PIN entry for the EMV kernel: the digits come back in clear.
     */
    public void getPinBlockEx(Bundle params, PedInputListener listener) {
        start(new PinEntry(params, null, listener));
    }

    /**
     * Ends the entry in progress with the event given.
     */
    public void endPinInputEvent(int event) {
        PinEntry current = take();
        if (current != null) {
            report(current, event, 0, new Bundle());
        }
    }

    // ---- the cardholder at the keypad ----

    public static void pressDigits(String digits) {
        for (char c : digits.toCharArray()) {
            PinEntry current;
            synchronized (SEManager.class) {
                current = entry;
                if (current == null) {
                    return;
                }
                current.digits.append(c);
            }
            report(current, EVENT_KEY, current.digits.length(), new Bundle());
        }
    }

    public static void pressBackspace() {
        PinEntry current;
        synchronized (SEManager.class) {
            current = entry;
            if (current == null || current.digits.length() == 0) {
                return;
            }
            current.digits.setLength(current.digits.length() - 1);
        }
        report(current, EVENT_KEY, current.digits.length(), new Bundle());
    }

    /**
     * Confirms the digits typed; a length the entry does not accept is ignored, as the keypad
     * ignores the key.
     */
    public static void pressEnter() {
        PinEntry current;
        synchronized (SEManager.class) {
            current = entry;
            if (current == null || !lengthAccepted(current)) {
                return;
            }
            entry = null;
        }
        current.timer.cancel();
        finish(current);
    }

    public static void pressCancel() {
        PinEntry current = take();
        if (current != null) {
            report(current, EVENT_CANCEL, 0, new Bundle());
        }
    }

    public static List<Integer> beeps() {
        synchronized (BEEPS) {
            return new ArrayList<>(BEEPS);
        }
    }

    // ---- inside the module ----

    private static void start(PinEntry next) {
        PinEntry previous;
        synchronized (SEManager.class) {
            previous = entry;
            entry = next;
        }
        if (previous != null) {
            previous.timer.cancel();
        }
        long timeout = next.params.getLong("timeOutMS", 60_000L);
        next.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SEManager.class) {
                    if (entry != next) {
                        return;
                    }
                    entry = null;
                }
                report(next, EVENT_TIMEOUT, 0, new Bundle());
            }
        }, timeout);
    }

    private static PinEntry take() {
        PinEntry current;
        synchronized (SEManager.class) {
            current = entry;
            entry = null;
        }
        if (current != null) {
            current.timer.cancel();
        }
        return current;
    }

    private static boolean lengthAccepted(PinEntry current) {
        int n = current.digits.length();
        String lengths = current.params.getString("supportPinLen");
        if (lengths == null) {
            return true;
        }
        for (String l : lengths.split(",")) {
            if (l.trim().equals(String.valueOf(n))) {
                return true;
            }
        }
        return false;
    }

    private static void finish(PinEntry current) {
        String pin = current.digits.toString();
        Bundle result = new Bundle();
        if (current.offline != null) {
            current.offline.onChanged(OK, pin.length(), pin.getBytes());
            return;
        }
        if (pin.isEmpty()) {
            report(current, EVENT_DONE, 0, result);
            return;
        }
        int mode = current.params.getInt("pinAlgMode", 0);
        byte[] key = key(current.params.getInt("KeyUsage", PIN_KEY), current.params.getInt("PINKeyNo"));
        if ((mode != 0 && mode != 1) || key == null) {
            report(current, EVENT_ERROR, 0, result);
            return;
        }
        byte[] block = crypt(key, 1, true, null, format0(pin, current.params.getString("cardNo", "")));
        if (mode == 0) {
            StringBuilder hex = new StringBuilder();
            for (byte b : block) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            result.putByteArray("pinBlock", hex.toString().getBytes());
        } else {
            result.putByteArray("pinBlock", block);
        }
        report(current, mode == 0 ? EVENT_DONE : mode, pin.length(), result);
    }

    private static void report(PinEntry current, int event, int value, Bundle bundle) {
        if (current.listener != null) {
            try {
                current.listener.onInputChanged(event, value, bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (event != EVENT_KEY) {
            current.offline.onChanged(event, 0, null);
        }
    }

    /**
     * ISO 9564 format 0: PIN field XOR the PAN field (rightmost 12 digits without the check digit).
     */
    private static byte[] format0(String pin, String pan) {
        StringBuilder pinField = new StringBuilder(String.format("0%X", pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String digits = pan.replaceAll("[^0-9]", "");
        String body = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        body = body.length() > 12 ? body.substring(body.length() - 12) : body;
        StringBuilder panField = new StringBuilder("0000");
        for (int i = body.length(); i < 12; i++) {
            panField.append('0');
        }
        panField.append(body);
        byte[] a = hex(pinField.toString());
        byte[] b = hex(panField.toString());
        for (int i = 0; i < 8; i++) {
            a[i] ^= b[i];
        }
        return a;
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String id(int keyType, int keyNo) {
        return keyType + "/" + keyNo;
    }

    private static void store(int keyType, int keyNo, byte[] key) {
        synchronized (KEYS) {
            KEYS.put(id(keyType, keyNo), key);
        }
    }

    private static byte[] key(int keyType, int keyNo) {
        synchronized (KEYS) {
            return KEYS.get(id(keyType, keyNo));
        }
    }

    private static int cipher(int keyType, int keyNo, int alg, byte[] iv, int ivLen, byte[] in,
                              int len, byte[] out, boolean encrypt) {
        byte[] key = key(keyType, keyNo);
        if (key == null) {
            return NO_KEY;
        }
        byte[] chain = alg == 8 && iv != null ? Arrays.copyOf(iv, 16) : null;
        byte[] result = crypt(key, alg, encrypt, chain, Arrays.copyOf(in, len));
        if (result == null) {
            return BAD_LENGTH;
        }
        System.arraycopy(result, 0, out, 0, Math.min(result.length, out.length));
        return OK;
    }

    /**
     * One cipher call; null when the key or the data length does not fit the algorithm.
     */
    private static byte[] crypt(byte[] key, int alg, boolean encrypt, byte[] iv, byte[] data) {
        try {
            if (alg == 3) {
                if (data.length % 16 != 0 || key.length != 16) {
                    return null;
                }
                SM4Engine engine = new SM4Engine();
                engine.init(encrypt, new KeyParameter(key));
                byte[] out = new byte[data.length];
                for (int i = 0; i < data.length; i += 16) {
                    engine.processBlock(data, i, out, i);
                }
                return out;
            }
            String transformation;
            SecretKeySpec spec;
            if (alg == 7 || alg == 8) {
                spec = new SecretKeySpec(key, "AES");
                transformation = iv == null ? "AES/ECB/NoPadding" : "AES/CBC/NoPadding";
            } else if (key.length == 8) {
                spec = new SecretKeySpec(key, "DES");
                transformation = iv == null ? "DES/ECB/NoPadding" : "DES/CBC/NoPadding";
            } else {
                byte[] full = Arrays.copyOf(key, 24);
                if (key.length == 16) {
                    System.arraycopy(key, 0, full, 16, 8);
                }
                spec = new SecretKeySpec(full, "DESede");
                transformation = iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding";
            }
            Cipher cipher = Cipher.getInstance(transformation);
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv == null) {
                cipher.init(mode, spec);
            } else {
                cipher.init(mode, spec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] pad(byte[] data, int block) {
        int n = data.length == 0 ? block : (data.length + block - 1) / block * block;
        return Arrays.copyOf(data, n);
    }

    private static byte[] cbcMac(byte[] key, int alg, byte[] data, int block) {
        byte[] chain = crypt(key, alg, true, new byte[block], pad(data, block));
        return chain == null ? null : Arrays.copyOfRange(chain, chain.length - block, chain.length);
    }

    /**
     * ANSI X9.19: single DES CBC under the left half, the last block deciphered with the right
     * half and enciphered again with the left.
     */
    private static byte[] retailMac(byte[] key, byte[] data) {
        if (key.length < 16) {
            return cbcMac(key, 1, data, 8);
        }
        byte[] left = Arrays.copyOf(key, 8);
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] chain = crypt(left, 1, true, new byte[8], pad(data, 8));
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        return crypt(left, 1, true, null, crypt(right, 1, false, null, last));
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] b = value.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static DukptSet dukpt(int index) {
        synchronized (DUKPT) {
            return DUKPT.get(index);
        }
    }

    private static int answer(DukptSet set, byte[] result, byte[] out, int[] outLen, byte[] ksn,
                              int[] ksnLen) {
        System.arraycopy(result, 0, out, 0, Math.min(result.length, out.length));
        outLen[0] = result.length;
        System.arraycopy(set.ksn, 0, ksn, 0, Math.min(10, ksn.length));
        ksnLen[0] = 10;
        return OK;
    }

    private static final byte[] KEY_MASK = hex("C0C0C0C000000000C0C0C0C000000000");

    private static byte[] ipekFrom(byte[] bdk, byte[] ksn) {
        byte[] reg = Arrays.copyOf(ksn, 8);
        reg[7] &= (byte) 0xE0;
        byte[] masked = bdk.clone();
        for (int i = 0; i < 16; i++) {
            masked[i] ^= KEY_MASK[i];
        }
        byte[] out = new byte[16];
        System.arraycopy(crypt(bdk, 1, true, null, reg), 0, out, 0, 8);
        System.arraycopy(crypt(masked, 1, true, null, reg), 0, out, 8, 8);
        return out;
    }

    private static long counter(byte[] ksn) {
        return ((ksn[7] & 0x1FL) << 16) | ((ksn[8] & 0xFFL) << 8) | (ksn[9] & 0xFFL);
    }

    private static void nextKsn(DukptSet set) {
        long c = counter(set.ksn) + 1;
        set.ksn[7] = (byte) ((set.ksn[7] & 0xE0) | ((c >> 16) & 0x1F));
        set.ksn[8] = (byte) (c >> 8);
        set.ksn[9] = (byte) c;
    }

    /**
     * The key of the current KSN counter, by the non-reversible key generation of each counter
     * bit in turn.
     */
    private static byte[] transactionKey(DukptSet set) {
        byte[] key = set.ipek.clone();
        byte[] reg = Arrays.copyOfRange(set.ksn, 2, 10);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        long c = counter(set.ksn);
        for (long bit = 0x100000; bit > 0; bit >>= 1) {
            if ((c & bit) != 0) {
                reg[5] |= (byte) (bit >> 16);
                reg[6] |= (byte) (bit >> 8);
                reg[7] |= (byte) bit;
                key = nonReversible(key, reg);
            }
        }
        return key;
    }

    private static byte[] nonReversible(byte[] key, byte[] reg) {
        byte[] out = new byte[16];
        System.arraycopy(half(key, reg), 0, out, 8, 8);
        byte[] masked = key.clone();
        for (int i = 0; i < 16; i++) {
            masked[i] ^= KEY_MASK[i];
        }
        System.arraycopy(half(masked, reg), 0, out, 0, 8);
        return out;
    }

    private static byte[] half(byte[] key, byte[] reg) {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] r = new byte[8];
        for (int i = 0; i < 8; i++) {
            r[i] = (byte) (reg[i] ^ right[i]);
        }
        r = crypt(left, 1, true, null, r);
        for (int i = 0; i < 8; i++) {
            r[i] ^= right[i];
        }
        return r;
    }

    /**
     * XORs 0xFF into byte position of both halves: 7 PIN, 6 MAC request, 5 data.
     */
    private static byte[] variant(byte[] key, int position) {
        byte[] out = key.clone();
        out[position] ^= (byte) 0xFF;
        out[position + 8] ^= (byte) 0xFF;
        return out;
    }
}
