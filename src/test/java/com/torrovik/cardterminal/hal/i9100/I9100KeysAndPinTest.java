package com.torrovik.cardterminal.hal.i9100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.device.SEManager;
import android.view.View;
import android.widget.FrameLayout;

import com.torrovik.cardterminal.hal.AbstractTerminal;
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
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;

@RunWith(RobolectricTestRunner.class)
public class I9100KeysAndPinTest {
    private static final byte[] KLK = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MMAC = ByteUtils2.fromHex("89ABCDEF0123456776543210FEDCBA98");
    private static final byte[] MPIN = ByteUtils2.fromHex("13579BDF02468ACE0F1E2D3C4B5A6978");
    private static final byte[] SMAC = ByteUtils2.fromHex("1F2E3D4C5B6A79880817263544536271");
    private static final byte[] DK = ByteUtils2.fromHex("00112233445566778899AABBCCDDEEFF");
    private static final byte[] SPIN = ByteUtils2.fromHex("A1B2C3D4E5F60718293A4B5C6D7E8F90");

    private static byte[] des(byte[] key, byte[] data, boolean encrypt) throws Exception {
        SecretKeySpec spec = key.length == 8 ? new SecretKeySpec(key, "DES")
                : new SecretKeySpec(Arrays.copyOf(key, 24), "DESede");
        if (key.length == 16) {
            byte[] full = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, full, 16, 8);
            spec = new SecretKeySpec(full, "DESede");
        }
        Cipher cipher = Cipher.getInstance(key.length == 8 ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
        return cipher.doFinal(data);
    }

    /** ANSI X9.19 over zero-padded data. */
    private static byte[] retailMac(byte[] key, byte[] data) throws Exception {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] chain = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                chain[j] ^= padded[i + j];
            }
            chain = des(left, chain, true);
        }
        return des(left, des(Arrays.copyOfRange(key, 8, 16), chain, false), true);
    }

    private static BaseKeyManager loadKeys(AbstractTerminal terminal) throws Exception {
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        keys.saveKey(new KeyParams(KeyType.MMAC, des(KLK, MMAC, true)));
        keys.saveKey(new KeyParams(KeyType.MPIN, des(KLK, MPIN, true)));
        keys.saveKey(new KeyParams(KeyType.SMAC, des(MMAC, SMAC, true)));
        keys.saveKey(new KeyParams(KeyType.DK, des(MMAC, DK, true)));
        return keys;
    }

    @Test
    public void keyLoadGivesCheckValuesMacAndCipher() throws Exception {
        BaseKeyManager keys = loadKeys(I9100Bench.terminal());

        byte[] klkKcv = keys.getKeyKcv(new KeyParams(KeyType.KLK, null));
        byte[] mmacKcv = keys.getKeyKcv(new KeyParams(KeyType.MMAC, null));
        byte[] data = "ORDER 17 AMOUNT 000000012500".getBytes();
        byte[] mac = keys.calcMAC(new KeyParams(KeyType.MMAC, data));
        System.out.println("i9100 keys: KLK KCV " + ByteUtils2.toHex(klkKcv) + ", MMAC KCV "
                + ByteUtils2.toHex(mmacKcv) + ", MAC " + ByteUtils2.toHex(mac));

        assertArrayEquals(Arrays.copyOf(des(KLK, new byte[8], true), 3), klkKcv);
        assertArrayEquals(Arrays.copyOf(des(MMAC, new byte[8], true), 3), mmacKcv);
        assertArrayEquals(Arrays.copyOf(des(SMAC, new byte[8], true), 3),
                keys.getKeyKcv(new KeyParams(KeyType.SMAC, null)));
        assertArrayEquals(retailMac(SMAC, data), mac);
        assertArrayEquals(des(DK, new byte[16], true), keys.encrypt(new KeyParams(KeyType.DEFAULT, new byte[16])));
    }

    private static BaseOnlinePinEntryHandler pinEntry(AbstractTerminal terminal, AtomicInteger presses) {
        BaseOnlinePinEntryHandler pinEntry = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] names = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter", "cancel"};
        for (String name : names) {
            View key = new View(RuntimeEnvironment.getApplication());
            screen.addView(key, new FrameLayout.LayoutParams(100, 100));
            pinEntry.addPinPadButton(name, key);
        }
        View echo = new View(RuntimeEnvironment.getApplication());
        screen.addView(echo, new FrameLayout.LayoutParams(400, 80));
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        pinEntry.getPinPadViewConfigurator().setPinEnteredView(screen);
        pinEntry.getPinPadViewConfigurator().setPinEchoView(echo);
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
        AbstractTerminal terminal = I9100Bench.terminal();
        loadKeys(terminal);
        AtomicInteger presses = new AtomicInteger();
        BaseOnlinePinEntryHandler pinEntry = pinEntry(terminal, presses);
        String pan = "4761739001010010";

        assertEquals(0, pinEntry.startOnlinePinEntry(pan, des(MPIN, SPIN, true)));
        SEManager.pressDigits("1234");
        SEManager.pressEnter();
        byte[] block = new byte[8];
        I9100Bench.waitFor(() -> pinEntry.onlinePinEntered(new byte[8]) == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS);
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, pinEntry.onlinePinEntered(block));
        pinEntry.stopOnlinePinEntry();

        byte[] clear = des(SPIN, block, false);
        byte[] account = ByteUtils2.fromHex("0000" + pan.substring(3, 15));
        for (int i = 0; i < 8; i++) {
            clear[i] ^= account[i];
        }
        System.out.println("i9100 online PIN: block " + ByteUtils2.toHex(block));
        assertEquals("041234FFFFFFFFFF", ByteUtils2.toHex(clear));
        assertEquals(4, presses.get());
    }

    @Test
    public void cancelledPinEntryReportsCancel() throws Exception {
        AbstractTerminal terminal = I9100Bench.terminal();
        loadKeys(terminal);
        BaseOnlinePinEntryHandler pinEntry = pinEntry(terminal, new AtomicInteger());

        pinEntry.startOnlinePinEntry("4761739001010010", des(MPIN, SPIN, true));
        SEManager.pressDigits("12");
        SEManager.pressCancel();
        I9100Bench.waitFor(() -> pinEntry.onlinePinEntered(new byte[8]) == BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED);
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED, pinEntry.onlinePinEntered(new byte[8]));
    }
}
