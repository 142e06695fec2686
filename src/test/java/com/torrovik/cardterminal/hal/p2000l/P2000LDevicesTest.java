package com.torrovik.cardterminal.hal.p2000l;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.Button;

import com.basewin.services.ServiceManager;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.p2000l.cryptodevice.CryptoDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;

/**
 * The P2000L's own devices over its vendor services, handed out by AbstractTerminal once
 * P2000LTerminal.init has built them (no external PIN pad answers).
 */
@RunWith(RobolectricTestRunner.class)
public class P2000LDevicesTest {
    private static final byte[] KLK = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MMAC = ByteUtils2.fromHex("89ABCDEF0123456776543210FEDCBA98");
    private static final byte[] SMAC = ByteUtils2.fromHex("1F2E3D4C5B6A79880817263544536271");
    private static final byte[] MPIN = ByteUtils2.fromHex("13579BDF02468ACE0F1E2D3C4B5A6978");
    private static final byte[] SPIN = ByteUtils2.fromHex("A1B2C3D4E5F60718293A4B5C6D7E8F90");

    private static byte[] cipher(String algorithm, byte[] key, byte[] data, boolean encrypt) throws Exception {
        byte[] full = key;
        if (key.length == 16) {
            full = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, full, 16, 8);
        }
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(full, algorithm));
        return cipher.doFinal(data);
    }

    @Test
    public void initTakesTheTerminalsOwnDevices() {
        AbstractTerminal terminal = P2000LBench.terminal();
        System.out.println("P2000L init: model " + terminal.getModel() + ", SN " + terminal.getSN()
                + ", firmware " + terminal.getFirmware() + ", card reader " + terminal.getCardReader().getClass().getName());
        assertTrue(terminal.isInitialized());
        assertEquals("P2000L", terminal.getModel());
        assertEquals(P2000LBench.SERIAL_NUMBER, terminal.getSN());
        assertEquals(P2000LBench.HARDWARE, terminal.getFirmware());
        assertTrue(terminal.getCardReader() instanceof CardReader);
        assertTrue(terminal.getCryptoDevice() instanceof CryptoDevice);
    }

    @Test
    public void keyLoadGivesCheckValuesAndMac() throws Exception {
        BaseCryptoDevice cryptoDevice = P2000LBench.terminal().getCryptoDevice();
        BaseKeyManager keys = cryptoDevice.getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        keys.saveKey(new KeyParams(KeyType.MMAC, cipher("DESede", KLK, MMAC, true)));
        keys.saveKey(new KeyParams(KeyType.SMAC, cipher("DESede", MMAC, SMAC, true)));

        byte[] klkKcv = keys.getKeyKcv(new KeyParams(KeyType.KLK, null));
        byte[] mmacKcv = keys.getKeyKcv(new KeyParams(KeyType.MMAC, null));
        byte[] data = "ORDER 17 AMOUNT 000000012500".getBytes();
        byte[] mac = keys.calcMAC(new KeyParams(KeyType.MMAC, data));
        System.out.println("P2000L keys: KLK KCV " + ByteUtils2.toHex(klkKcv) + ", MMAC KCV " + ByteUtils2.toHex(mmacKcv) + ", MAC " + ByteUtils2.toHex(mac));

        assertArrayEquals(Arrays.copyOf(cipher("DESede", KLK, new byte[8], true), 3), klkKcv);
        assertArrayEquals(Arrays.copyOf(cipher("DESede", MMAC, new byte[8], true), 3), mmacKcv);
        byte[] k1 = Arrays.copyOf(SMAC, 8);
        byte[] block = new byte[8];
        byte[] padded = Arrays.copyOf(data, 32);
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= padded[i + j];
            }
            block = cipher("DES", k1, block, true);
        }
        block = cipher("DES", Arrays.copyOfRange(SMAC, 8, 16), block, false);
        assertArrayEquals(cipher("DES", k1, block, true), mac);
    }

    @Test
    public void printFeedsTheReceiptAndReportsPaperOut() throws Exception {
        BaseCheckPrinter printer = P2000LBench.terminal().getPrinter();
        List<String> before = ServiceManager.getInstence().getPrinter().getPaper();
        printer.print(RuntimeEnvironment.getApplication(), "SALE\r\n!TOTAL 125.00\r\n");
        List<String> paper = ServiceManager.getInstence().getPrinter().getPaper();
        List<String> printed = paper.subList(before.size(), paper.size());
        System.out.println("P2000L print: " + printed);
        assertEquals(Arrays.asList("SALE", "TOTAL 125.00"), printed);

        ServiceManager.getInstence().getPrinter().setPaperLoaded(false);
        try {
            printer.print(RuntimeEnvironment.getApplication(), "SALE\r\n");
            fail("the printer has no paper");
        } catch (PrintException e) {
            assertEquals(PrinterErrors.ERROR_PRN_PAPEROUT, e.getErrorCode());
        } finally {
            ServiceManager.getInstence().getPrinter().setPaperLoaded(true);
        }
    }

    @Test
    public void beepAndLedReachTheDevices() {
        AbstractTerminal terminal = P2000LBench.terminal();
        BaseBuzzer buzzer = terminal.getBuzzer();
        BaseLED led = terminal.getLED();
        int tones = ShadowToneGenerator.getPlayedTones().size();
        buzzer.beepSuccess();
        led.controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_GREEN);
        led.controlLED(BaseLED.LED_TYPE.LED_CTLS_2, BaseLED.LED_COLOR.LED_OFF);

        System.out.println("P2000L beep/LED: tones " + ShadowToneGenerator.getPlayedTones().subList(tones, ShadowToneGenerator.getPlayedTones().size())
                + ", blue " + ServiceManager.getInstence().getLed().isLit(LED.LED_BLUE));
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(ServiceManager.getInstence().getLed().isLit(LED.LED_BLUE));
        assertFalse(ServiceManager.getInstence().getLed().isLit(LED.LED_RED));
    }
    @Test
    public void onlinePinEntryOnTheTerminalsPadGivesTheEncryptedPinBlock() throws Exception {
        BaseCryptoDevice cryptoDevice = P2000LBench.terminal().getCryptoDevice();
        BaseKeyManager keys = cryptoDevice.getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        keys.saveKey(new KeyParams(KeyType.MPIN, cipher("DESede", KLK, MPIN, true)));
        BaseOnlinePinEntryHandler pinEntry = cryptoDevice.getOnlinePinEntryHandler();
        for (String name : new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back", "enter", "cancel"}) {
            pinEntry.addPinPadButton(name, new Button(RuntimeEnvironment.getApplication()));
        }
        String pan = "4761739001010010";

        ServiceManager.getInstence().getPinpad().type("1234");
        assertEquals(0, pinEntry.startOnlinePinEntry(pan, cipher("DESede", MPIN, SPIN, true)));
        long end = System.currentTimeMillis() + 5000;
        while (pinEntry.onlinePinEntered(new byte[8]) != BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        byte[] block = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, pinEntry.onlinePinEntered(block));
        pinEntry.stopOnlinePinEntry();

        byte[] clear = cipher("DESede", SPIN, block, false);
        byte[] account = ByteUtils2.fromHex("0000" + pan.substring(3, 15));
        for (int i = 0; i < 8; i++) {
            clear[i] ^= account[i];
        }
        System.out.println("P2000L online PIN: block " + ByteUtils2.toHex(block));
        assertEquals("041234FFFFFFFFFF", ByteUtils2.toHex(clear));
    }
}
