package com.torrovik.cardterminal.hal.dorvafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvafen.ysdk.ChipCard;
import com.dorvafen.ysdk.StandInEngine;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.sdk.pos.Device;
import com.sdk.pos.TerminalFactory;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.common.APDUCommand;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.common.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The dorvafen terminal as the SDK starts it (TerminalFactory with Device.DORVAFEN), over the
 * device service stand-in: init binds the service, then a chip card, a swipe, an online PIN and a
 * receipt through AbstractTerminal.
 */
@RunWith(RobolectricTestRunner.class)
public class DorvafenTerminalJobsTest {
    private static final byte[] AID = {(byte) 0xA0, 0, 0, 0, 3, 0x10, 0x10};
    private static final byte[] FCI = {0x6F, 0x04, (byte) 0x84, 0x02, 0x10, 0x10};
    private StandInEngine device;
    private AbstractTerminal terminal;

    /** The SDK's router with the application context, where the HAL reads its context. */
    static void router(Context context) {
        StateRouter.clearInstance();
        SdkStateRouter.getInstance(GlobalManager.getInstance());
        GlobalManager.getInstance().getActivityManager().setContext(context);
    }

    static Throwable init(Context context) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        AbstractTerminal.getInstance().init(context, (DataStore) null, null, new InitCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
                done.countDown();
            }
        });
        for (int i = 0; i < 150 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("init callback", 0, done.getCount());
        return error.get();
    }

    @Before
    public void start() throws InterruptedException {
        router(RuntimeEnvironment.getApplication());
        device = DorvafenFixture.offerService();
        TerminalFactory.getInstance().initTerminal(Device.DORVAFEN);
        assertNull(init(RuntimeEnvironment.getApplication()));
        terminal = AbstractTerminal.getInstance();
    }

    @Test
    public void initBindsTheDeviceService() throws Exception {
        assertTrue(device.isLoggedIn());
        assertEquals(device.getInfo().getString("sn"), terminal.getSN());
    }

    @Test
    public void readsAChipCard() throws Exception {
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(false, true, false);
        device.contactReader.insert(new ChipCard(new byte[]{0x3B, 0x00}).withApplication(AID, FCI));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.cardInserted());
        APDUCommand select = new APDUCommand();
        select.setIns((byte) 0xA4);
        select.setP1((byte) 0x04);
        select.setLc(AID.length);
        select.setDataIn(AID);
        select.setDataOut(new byte[258]);
        reader.exchangeAPDU(select);
        assertEquals((byte) 0x90, select.getSwa());
        assertArrayEquals(FCI, Arrays.copyOf(select.getDataOut(), select.getDataOutLen()));
    }

    @Test
    public void readsAMagstripe() throws Exception {
        BaseCardReader reader = terminal.getCardReader();
        reader.enable(true, false, false);
        device.magReader.swipe(null, "4761739001010010=22122011143804400000", null);
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("4761739001010010=22122011143804400000", new String(info.getTrack2(), 0, 37));
    }

    private static byte[] des(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 24), "DESede"));
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    @Test
    public void takesAnOnlinePin() throws Exception {
        byte[] klk = new byte[16], master = new byte[16], pinKey = new byte[16];
        Arrays.fill(klk, (byte) 0x11);
        Arrays.fill(master, (byte) 0x22);
        Arrays.fill(pinKey, (byte) 0x33);
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, klk));
        keys.saveKey(new KeyParams(KeyType.MPIN, des(klk, master)));
        BaseOnlinePinEntryHandler pin = terminal.getCryptoDevice().getOnlinePinEntryHandler();
        pin.startOnlinePinEntry("4761739001010010", des(master, pinKey));
        for (char digit : "1234".toCharArray()) device.pinPad.press(digit);
        device.pinPad.pressOk();
        byte[] block = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, pin.onlinePinEntered(block));
        // ISO 9564 format 0 of PIN 1234 and the PAN's 12 digits before the check digit
        byte[] clear = {0x04, 0x12, 0x34, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        byte[] panField = {0, 0, 0x17, 0x39, 0x00, 0x10, 0x10, 0x01};
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        assertArrayEquals(des(pinKey, clear), block);
    }

    @Test
    public void storesTheTemporaryKeyAndAnswersItsCheckValue() throws Exception {
        byte[] temp = new byte[16];
        Arrays.fill(temp, (byte) 0x44);
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.TEMP, temp));
        assertArrayEquals(Arrays.copyOf(des(temp, new byte[8]), 3), keys.getKeyKcv(new KeyParams(KeyType.TEMP, null)));
    }

    @Test
    public void printsAReceipt() throws Exception {
        terminal.getPrinter().print(RuntimeEnvironment.getApplication(), "!TOTAL\r\n#12.50 UAH");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("TOTAL", "12.50 UAH"), device.printer.getPaper().subList(device.printer.getPaper().size() - 2, device.printer.getPaper().size()));
    }
}
