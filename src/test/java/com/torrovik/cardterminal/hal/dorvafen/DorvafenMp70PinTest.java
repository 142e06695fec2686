package com.torrovik.cardterminal.hal.dorvafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.UsbManager;
import android.content.Context;

import com.dorvafen.ysdk.StandInEngine;
import com.dorvafen.ysdk.StandInMp70Reader;
import com.mf.mpos.pub.Controller;
import com.sdk.pos.Device;
import com.sdk.pos.TerminalFactory;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.pinpad.hal.Mp70UsbLink;
import com.torrovik.pinpad.hal.PinPadMp70;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pinentry.OnlinePinEntryHandler;

/**
 * The MP70 terminal: dorvafen whose service model names the H9PRO, with the MP70 PIN pad on its
 * USB link. The online PIN is typed on the MP70 and comes back as the block under the session PIN
 * key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Mp70UsbLink.LinkedUsbManager.class)
public class DorvafenMp70PinTest {
    static final StandInMp70Reader reader = new StandInMp70Reader("000011112222333", "1.0.4", "MP70");

    private static byte[] des(byte[] key, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    @Before
    public void linkTheReader() {
        Mp70UsbLink.reader = reader;
    }

    /** The pin pad and its PIN entry are one for the process: each test starts without them. */
    @Before
    @After
    public void forgetThePinPad() throws Exception {
        Controller.disconnectPos();
        Controller.destroy();
        for (Class<?> type : new Class<?>[]{PinPadMp70.class, OnlinePinEntryHandler.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void pinTypedOnTheMp70ComesBackAsTheBlockUnderTheSessionKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DorvafenTerminalJobsTest.router(app);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(Mp70UsbLink.mp70(), true);
        StandInEngine device = DorvafenFixture.offerService();
        String model = device.getInfo().getString("COMMOM_MODEL_EX");
        device.setModel("H9PRO");
        try {
            pinComesBackUnderTheSessionKey(app);
        } finally {
            device.setModel(model);
        }
    }

    private static void pinComesBackUnderTheSessionKey(Application app) throws Exception {
        TerminalFactory.getInstance().initTerminal(Device.DORVAFEN);
        assertNull(DorvafenTerminalJobsTest.init(app));
        AbstractTerminal terminal = AbstractTerminal.getInstance();
        assertEquals("000011112222333", terminal.getPinPad().getExternalPinpadSerialNumber());

        byte[] klk = new byte[16], master = new byte[16], pinKey = new byte[16];
        Arrays.fill(klk, (byte) 0x11);
        Arrays.fill(master, (byte) 0x22);
        Arrays.fill(pinKey, (byte) 0x33);
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        keys.saveKey(new KeyParams(KeyType.MPIN, des(klk, master)));
        BaseOnlinePinEntryHandler pin = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        // the cardholder types 1234 and Enter at once; the reader takes keys only during PIN entry
        Thread typing = new Thread(() -> {
            try {
                while (true) {
                    synchronized (reader) {
                        for (char key : "1234E".toCharArray()) reader.press(key);
                    }
                    Thread.sleep(50);
                }
            } catch (InterruptedException done) {
                // PIN entry is over
            }
        });
        typing.start();
        assertEquals(0, pin.startOnlinePinEntry("4761739001010010", des(master, pinKey)));
        typing.interrupt();
        byte[] block = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, pin.onlinePinEntered(block));
        byte[] clear = {0x04, 0x12, 0x34, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        byte[] panField = {0, 0, 0x17, 0x39, 0x00, 0x10, 0x10, 0x01};
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        assertArrayEquals(des(pinKey, clear), block);
    }
}
