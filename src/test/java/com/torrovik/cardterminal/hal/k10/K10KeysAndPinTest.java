package com.torrovik.cardterminal.hal.k10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;

@RunWith(RobolectricTestRunner.class)
public class K10KeysAndPinTest {
    private static final byte[] KLK = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MMAC = ByteUtils2.fromHex("89ABCDEF0123456776543210FEDCBA98");
    private static final byte[] MPIN = ByteUtils2.fromHex("F0E1D2C3B4A5968778695A4B3C2D1E0F");
    private static final byte[] SMAC = ByteUtils2.fromHex("1F2E3D4C5B6A79880817263544536271");
    private static final byte[] DK = ByteUtils2.fromHex("00112233445566778899AABBCCDDEEFF");
    private static final byte[] SPIN = ByteUtils2.fromHex("A1B2C3D4E5F60718293A4B5C6D7E8F90");

    private static byte[] tdes(byte[] key, byte[] data, boolean encrypt, byte[] iv) throws Exception {
        byte[] full = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, full, 16, 8);
        Cipher cipher = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (iv == null) {
            cipher.init(mode, new SecretKeySpec(full, "DESede"));
        } else {
            cipher.init(mode, new SecretKeySpec(full, "DESede"), new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    private static BaseKeyManager loadKeys(AbstractTerminal terminal) throws Exception {
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(KLK, MMAC, true, null)));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(KLK, MPIN, true, null)));
        keys.saveKey(new KeyParams(KeyType.SMAC, tdes(MMAC, SMAC, true, null)));
        keys.saveKey(new KeyParams(KeyType.DK, tdes(MMAC, DK, true, null)));
        return keys;
    }

    @Test
    public void keyLoadGivesCheckValuesAndMac() throws Exception {
        BaseKeyManager keys = loadKeys(K10Bench.terminal());

        byte[] klkKcv = keys.getKeyKcv(new KeyParams(KeyType.KLK, null));
        byte[] mmacKcv = keys.getKeyKcv(new KeyParams(KeyType.MMAC, null));
        byte[] smacKcv = keys.getKeyKcv(new KeyParams(KeyType.SMAC, null));
        byte[] data = "ORDER 17 AMOUNT 000000012500".getBytes();
        byte[] mac = keys.calcMAC(new KeyParams(KeyType.MMAC, data));
        System.out.println("K10 keys: KLK KCV " + ByteUtils2.toHex(klkKcv) + ", MMAC KCV " + ByteUtils2.toHex(mmacKcv)
                + ", MAC " + ByteUtils2.toHex(mac));

        assertArrayEquals(Arrays.copyOf(tdes(KLK, new byte[8], true, null), 3), klkKcv);
        assertArrayEquals(Arrays.copyOf(tdes(MMAC, new byte[8], true, null), 3), mmacKcv);
        assertArrayEquals(Arrays.copyOf(tdes(SMAC, new byte[8], true, null), 3), smacKcv);
        byte[] padded = Arrays.copyOf(data, 32);
        byte[] chain = tdes(SMAC, padded, true, new byte[8]);
        assertArrayEquals(Arrays.copyOfRange(chain, 24, 32), mac);
        assertArrayEquals(tdes(DK, new byte[16], true, null),
                keys.encrypt(new KeyParams(KeyType.DEFAULT, new byte[16])));
    }

    @Test
    public void checkValueOfAKeyNeverLoadedIsRefused() throws Exception {
        BaseKeyManager keys = K10Bench.terminal().getCryptoDevice().getKeyManager();
        try {
            keys.getKeyKcv(new KeyParams(KeyType.TEMP, null));
            fail("no TEMP key was loaded");
        } catch (CryptoDeviceException expected) {
            // the pin pad answers no check value
        }
    }

    private static BaseOnlinePinEntryHandler pinEntry(AbstractTerminal terminal, AtomicInteger presses) {
        BaseOnlinePinEntryHandler pinEntry = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        pinEntry.setPinPadCallback(new PinPadCallback() {
            @Override
            public void onNumPressed() {
                presses.incrementAndGet();
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onClearPressed() {
            }

            @Override
            public void onOkPressed() {
            }

            @Override
            public void onCancelPressed() {
            }
        });
        return pinEntry;
    }

    @Test
    public void onlinePinEntryGivesTheEncryptedPinBlock() throws Exception {
        AbstractTerminal terminal = K10Bench.terminal();
        loadKeys(terminal);
        AtomicInteger presses = new AtomicInteger();
        BaseOnlinePinEntryHandler pinEntry = pinEntry(terminal, presses);
        String pan = "4761739001010010";

        // the session PIN key comes from the server wrapped under the MPIN
        K10Bench.SERVICE.getPinPad().type("1234");
        assertEquals(0, pinEntry.startOnlinePinEntry(pan, tdes(MPIN, SPIN, true, null)));
        byte[] block = new byte[8];
        K10Bench.waitFor(() -> pinEntry.onlinePinEntered(new byte[8]) == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS);
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, pinEntry.onlinePinEntered(block));
        pinEntry.stopOnlinePinEntry();

        byte[] clear = tdes(SPIN, block, false, null);
        byte[] account = ByteUtils2.fromHex("0000" + pan.substring(3, 15));
        for (int i = 0; i < 8; i++) {
            clear[i] ^= account[i];
        }
        System.out.println("K10 online PIN: block " + ByteUtils2.toHex(block));
        assertEquals("041234FFFFFFFFFF", ByteUtils2.toHex(clear));
        assertEquals(4, presses.get());
    }

    @Test
    public void cancelledPinEntryReportsCancel() throws Exception {
        AbstractTerminal terminal = K10Bench.terminal();
        loadKeys(terminal);
        BaseOnlinePinEntryHandler pinEntry = pinEntry(terminal, new AtomicInteger());

        K10Bench.SERVICE.getPinPad().pressCancel();
        pinEntry.startOnlinePinEntry("4761739001010010", tdes(MPIN, SPIN, true, null));
        K10Bench.waitFor(() -> pinEntry.onlinePinEntered(new byte[8]) == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED);
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED, pinEntry.onlinePinEntered(new byte[8]));
    }
}
