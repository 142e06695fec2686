package com.ralritro.usb.cryptodevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ralritro.usb.Buzzer;
import com.ralritro.usb.LedController;
import com.ralritro.usb.PortManager;
import com.ralritro.usb.driver.UsbPeer;
import com.ralritro.usb.peer.P30PinPad;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;

/**
 * The P2000L's external P30 PIN pad on its USB port, its key manager, PIN entry, beeper and lamps
 * built as P30CryptoDevice builds them. The PIN pad SDK's native library is not loaded here, so
 * the port is opened the way P30CryptoDevice.open opens it after that load.
 */
@RunWith(RobolectricTestRunner.class)
public class P30PinPadTest {
    private static final byte[] KLK = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MMAC = ByteUtils2.fromHex("89ABCDEF0123456776543210FEDCBA98");
    private static final byte[] SMAC = ByteUtils2.fromHex("1F2E3D4C5B6A79880817263544536271");
    private static final byte[] MPIN = ByteUtils2.fromHex("31323334353637383938373635343332");
    private static final byte[] SPIN = ByteUtils2.fromHex("A1B2C3D4E5F60718293A4B5C6D7E8F90");

    private static final P30PinPad PEER = new P30PinPad("P30 V20", "P30-77120", "1.0.7");
    private static PinPadKeyManager keyManager;

    @Before
    public void plugThePinPad() throws Exception {
        if (keyManager != null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        Object reader = Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[]{serialReader},
                (proxy, method, args) -> method.getName().equals("getSerial") ? "77120" : null);
        Constructor<UsbDevice> constructor = UsbDevice.class.getDeclaredConstructor(String.class, int.class, int.class,
                int.class, int.class, int.class, String.class, String.class, String.class, UsbConfiguration[].class,
                serialReader, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
        constructor.setAccessible(true);
        UsbDevice device = constructor.newInstance("/dev/bus/usb/001/004", 0x0103, 0x6061, 2, 0, 0, "PIN pad maker", "P30", "1.0",
                new UsbConfiguration[0], reader, false, false, false, false, false);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        UsbPeer.plug(device.getDeviceName(), PEER);

        AtomicBoolean opened = new AtomicBoolean();
        PortManager.openPort(0, app, opened::set);
        assertTrue("USB port opened", opened.get());
        keyManager = PinPadKeyManager.getInstance(null);
    }

    /** The cable is pulled after the class, so no later test finds a PIN pad answering. */
    @AfterClass
    public static void unplugThePinPad() {
        if (keyManager != null) {
            PortManager.getDriver().close();
            keyManager = null;
        }
    }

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
    public void keyLoadGivesCheckValuesAndMac() throws Exception {
        BaseKeyManager keys = keyManager;
        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        keys.saveKey(new KeyParams(KeyType.MMAC, cipher("DESede", KLK, MMAC, true)));
        keys.saveKey(new KeyParams(KeyType.SMAC, cipher("DESede", MMAC, SMAC, true)));

        byte[] klkKcv = keys.getKeyKcv(new KeyParams(KeyType.KLK, null));
        byte[] mmacKcv = keys.getKeyKcv(new KeyParams(KeyType.MMAC, null));
        byte[] data = "ORDER 17 AMOUNT 000000012500".getBytes();
        byte[] mac = keys.calcMAC(new KeyParams(KeyType.SMAC, data));
        System.out.println("P30 keys: KLK KCV " + ByteUtils2.toHex(klkKcv) + ", MMAC KCV " + ByteUtils2.toHex(mmacKcv) + ", MAC " + ByteUtils2.toHex(mac));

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

        // No TEMP key was loaded, so the pin pad gives no check value.
        assertThrows(CryptoDeviceException.class, () -> keys.getKeyKcv(new KeyParams(KeyType.TEMP, null)));
    }

    @Test
    public void onlinePinEntryGivesTheEncryptedPinBlock() throws Exception {
        BaseKeyManager keys = keyManager;
        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        keys.saveKey(new KeyParams(KeyType.MPIN, cipher("DESede", KLK, MPIN, true)));
        BaseOnlinePinEntryHandler pinEntry = new OnlinePinEntryHandler(keyManager);
        String pan = "4761739001010010";

        PEER.type("4321");
        assertEquals(0, pinEntry.startOnlinePinEntry(pan, cipher("DESede", MPIN, SPIN, true)));
        byte[] block = new byte[8];
        long end = System.currentTimeMillis() + 5000;
        int result;
        while ((result = pinEntry.onlinePinEntered(block)) != BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, result);
        byte[] clear = cipher("DESede", SPIN, block, false);
        byte[] account = ByteUtils2.fromHex("0000" + pan.substring(3, 15));
        for (int i = 0; i < 8; i++) {
            clear[i] ^= account[i];
        }
        System.out.println("P30 online PIN: block " + ByteUtils2.toHex(block));
        assertEquals("044321FFFFFFFFFF", ByteUtils2.toHex(clear));
    }

    @Test
    public void beepAndLedReachThePinPad() throws Exception {
        int beeps = PEER.getBeeps().size();
        new Buzzer().beepSuccess();
        new LedController().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_GREEN);
        System.out.println("P30 beep/LED: beeps " + PEER.getBeeps().subList(beeps, PEER.getBeeps().size())
                + ", lamp 1 " + PEER.isLit(LedController.ctlsLed1Mask));
        assertEquals(beeps + 1, PEER.getBeeps().size());
        assertTrue(PEER.isLit(LedController.ctlsLed1Mask));
    }
}
