package com.torrovik.cardterminal.hal.n5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.obmelio.ddiinterface.DdiTerminal;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;

@RunWith(RobolectricTestRunner.class)
public class N5KeysAndPinTest {
    private static final byte[] KLK = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MMAC = ByteUtils2.fromHex("89ABCDEF0123456776543210FEDCBA98");
    private static final byte[] MPIN = ByteUtils2.fromHex("1F2E3D4C5B6A79880817263544536271");
    private static final byte[] SMAC = ByteUtils2.fromHex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
    private static final byte[] SPIN = ByteUtils2.fromHex("A1B2C3D4E5F60718293A4B5C6D7E8F90");
    private static final String[] BUTTONS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter", "cancel"};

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

    /** ANSI X9.19 retail MAC: single DES CBC under the left half, the last block through the right half and back. */
    private static byte[] retailMac(byte[] key, byte[] data) throws Exception {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(left, "DES"), new IvParameterSpec(new byte[8]));
        byte[] chain = des.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding");
        ecb.init(Cipher.DECRYPT_MODE, new SecretKeySpec(right, "DES"));
        last = ecb.doFinal(last);
        ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(left, "DES"));
        return ecb.doFinal(last);
    }

    private static BaseKeyManager loadKeys(AbstractTerminal terminal) throws Exception {
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(KLK, MMAC, true, null)));
        keys.saveKey(new KeyParams(KeyType.MPIN, tdes(KLK, MPIN, true, null)));
        keys.saveKey(new KeyParams(KeyType.SMAC, tdes(MMAC, SMAC, true, null)));
        return keys;
    }

    @Test
    public void keyLoadGivesCheckValuesAndMac() throws Exception {
        BaseKeyManager keys = loadKeys(N5Bench.terminal());

        byte[] klkKcv = keys.getKeyKcv(new KeyParams(KeyType.KLK, null));
        byte[] mmacKcv = keys.getKeyKcv(new KeyParams(KeyType.MMAC, null));
        byte[] data = "ORDER 17 AMOUNT 000000012500".getBytes();
        byte[] mac = keys.calcMAC(new KeyParams(KeyType.MMAC, data));
        System.out.println("N5 keys: KLK KCV " + ByteUtils2.toHex(klkKcv) + ", MMAC KCV " + ByteUtils2.toHex(mmacKcv)
                + ", MAC " + ByteUtils2.toHex(mac));

        assertArrayEquals(Arrays.copyOf(tdes(KLK, new byte[8], true, null), 3), klkKcv);
        assertArrayEquals(Arrays.copyOf(tdes(MMAC, new byte[8], true, null), 3), mmacKcv);
        assertArrayEquals(retailMac(SMAC, data), mac);
    }

    private static BaseOnlinePinEntryHandler pinEntry(AbstractTerminal terminal, AtomicInteger presses) {
        BaseOnlinePinEntryHandler pinEntry = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        for (String id : BUTTONS) {
            pinEntry.addPinPadButton(id, new Button(RuntimeEnvironment.getApplication()));
        }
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
    public void formatForgetsTheLoadedKeys() throws Exception {
        AbstractTerminal terminal = N5Bench.terminal();
        BaseKeyManager keys = loadKeys(terminal);

        assertTrue(keys.format());
        assertNull(keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));
        assertNull(keys.calcMAC(new KeyParams(KeyType.MMAC, "ORDER 17".getBytes())));
    }

    @Test
    public void onlinePinEntryGivesTheEncryptedPinBlock() throws Exception {
        AbstractTerminal terminal = N5Bench.terminal();
        loadKeys(terminal);
        AtomicInteger presses = new AtomicInteger();
        BaseOnlinePinEntryHandler pinEntry = pinEntry(terminal, presses);
        String pan = "4761739001010010";

        DdiTerminal.pressKeys("1234E");
        assertEquals(0, pinEntry.startOnlinePinEntry(pan, tdes(MPIN, SPIN, true, null)));
        N5Bench.waitFor(() -> pinEntry.onlinePinEntered(new byte[8]) == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS);
        byte[] block = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, pinEntry.onlinePinEntered(block));
        pinEntry.stopOnlinePinEntry();

        byte[] clear = tdes(SPIN, block, false, null);
        byte[] account = ByteUtils2.fromHex("0000" + pan.substring(3, 15));
        for (int i = 0; i < 8; i++) {
            clear[i] ^= account[i];
        }
        System.out.println("N5 online PIN: block " + ByteUtils2.toHex(block));
        assertEquals("041234FFFFFFFFFF", ByteUtils2.toHex(clear));
        assertEquals(4, presses.get());
    }

    @Test
    public void cancelledPinEntryReportsCancel() throws Exception {
        AbstractTerminal terminal = N5Bench.terminal();
        loadKeys(terminal);
        BaseOnlinePinEntryHandler pinEntry = pinEntry(terminal, new AtomicInteger());

        DdiTerminal.pressKeys("12C");
        pinEntry.startOnlinePinEntry("4761739001010010", tdes(MPIN, SPIN, true, null));
        N5Bench.waitFor(() -> pinEntry.onlinePinEntered(new byte[8]) == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED);
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED, pinEntry.onlinePinEntered(new byte[8]));
        pinEntry.stopOnlinePinEntry();
    }

    @Test
    public void dukptInitialKeyGivesTheKsnAndItsCounterSteps() throws Exception {
        BaseDUKPTOperator dukpt = N5Bench.terminal().getCryptoDevice().getDUKPTOperator();
        byte[] ipek = ByteUtils2.fromHex("6AC292FAA1315B4D858AB3A3D7D5933A");

        dukpt.saveTIK(ipek, ByteUtils2.fromHex("FFFF9876543210E00000"), null);
        String first = dukpt.getKSNStr();
        dukpt.increaseKSN();
        dukpt.increaseKSN();
        System.out.println("N5 DUKPT: KSN " + first + " then " + dukpt.getKSNStr());
        assertEquals("FFFF9876543210E00000", first);
        assertEquals("FFFF9876543210E00002", dukpt.getKSNStr());
    }
}
