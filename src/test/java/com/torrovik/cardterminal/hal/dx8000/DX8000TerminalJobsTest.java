package com.torrovik.cardterminal.hal.dx8000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sdk.common.utils.CertAssetInstaller;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.DataStore;
import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.UsdkDevice;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;

/** Each HAL job of the DX8000 terminal, through AbstractTerminal.getInstance(), on the stand-in device service. */
@RunWith(RobolectricTestRunner.class)
public class DX8000TerminalJobsTest {

    private static final byte[] KLK = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MMAC = ByteUtils2.fromHex("1111111111111111AAAAAAAAAAAAAAAA");
    private static final byte[] MPIN = ByteUtils2.fromHex("2222222222222222BBBBBBBBBBBBBBBB");

    private static final Map<String, String> settings = new HashMap<>();
    private static final DataStore PREFERENCES = new DataStore() {
        @Override
        public void saveData(Context context, String name, String data) {
            settings.put(name, data);
        }

        @Override
        public String getData(Context context, String name) {
            return settings.get(name);
        }
    };

    /** A card that answers SELECT by name with an FCI holding the name, anything else with 6D00. */
    private static final UsdkDevice.Card CARD = new UsdkDevice.Card() {
        @Override
        public byte[] atr() {
            return ByteUtils2.fromHex("3B6800000073C84013009000");
        }

        @Override
        public byte[] transmit(byte[] apdu) {
            if (apdu.length > 5 && apdu[1] == (byte) 0xA4) {
                byte[] name = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
                byte[] r = new byte[name.length + 6];
                r[0] = 0x6F;
                r[1] = (byte) (name.length + 2);
                r[2] = (byte) 0x84;
                r[3] = (byte) name.length;
                System.arraycopy(name, 0, r, 4, name.length);
                r[r.length - 2] = (byte) 0x90;
                return r;
            }
            return new byte[]{0x6D, 0x00};
        }
    };

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static AbstractTerminal initialized() {
        Intent bind = new Intent(UDeviceService.ACTION).setPackage(UDeviceService.PACKAGE);
        shadowOf((Application) context()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(UDeviceService.PACKAGE, "DeviceService"), UsdkDevice.get());
        AbstractTerminal.clearInstance();
        AtomicReference<String> result = new AtomicReference<>();
        DX8000Terminal.getInstance().init(context(), PREFERENCES, null, new InitCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(Throwable error) {
                result.set(error.toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", result.get());
        return AbstractTerminal.getInstance();
    }

    private static byte[] tdes(byte[] key, byte[] data, boolean encrypt) throws Exception {
        byte[] k24 = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
        return cipher.doFinal(data);
    }

    private static byte[] kcv(byte[] key) throws Exception {
        return Arrays.copyOf(tdes(key, new byte[8], true), 3);
    }

    private static APDUCommand select(String name) {
        byte[] data = name.getBytes(StandardCharsets.US_ASCII);
        APDUCommand command = new APDUCommand();
        command.setCla((byte) 0x00);
        command.setIns((byte) 0xA4);
        command.setP1((byte) 0x04);
        command.setP2((byte) 0x00);
        command.setLc(data.length);
        command.setDataIn(data);
        command.setLe(0);
        return command;
    }

    @Test
    public void initBindsTheServiceAndReadsTheDeviceInfo() {
        AbstractTerminal terminal = initialized();
        assertTrue(terminal instanceof DX8000Terminal);
        assertEquals("DX80SI000001", terminal.getSN());
        assertEquals("DX8000", terminal.getModel());
        assertTrue(terminal.getInfo().startsWith("Firmware: V1.0.0\nKernel  : 4.19"));
        System.out.println("DX8000 init: SN " + terminal.getSN() + ", model " + terminal.getModel());

        terminal.setDateTime(context(), "261216", "083005");
        assertEquals("20261216083005", UsdkDevice.get().clock());
    }

    @Test
    public void initReportsAnErrorWhenNoDeviceServiceAnswers() {
        shadowOf((Application) context()).declareActionUnbindable(UDeviceService.ACTION);
        AbstractTerminal.clearInstance();
        AtomicReference<Throwable> error = new AtomicReference<>();
        DX8000Terminal.getInstance().init(context(), PREFERENCES, null, new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DeviceHelper bind fail", error.get().getMessage());
    }

    @Test
    public void magstripeSwipeIsRead() throws Exception {
        BaseCardReader reader = initialized().getCardReader();
        reader.enable(true, false, false);
        assertFalse(reader.magneticCardSwiped());
        UsdkDevice.get().swipe("B4761739001010010^CARDHOLDER/TEST^3012201", "4761739001010010=30122011", null);
        assertTrue(reader.magneticCardSwiped());

        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("4761739001010010=30122011", new String(info.getTrack2(), StandardCharsets.US_ASCII).trim());
        System.out.println("DX8000 magstripe: track 2 " + new String(info.getTrack2(), StandardCharsets.US_ASCII));
        reader.disable();
    }

    @Test
    public void aShorterSecondSwipeReadsBackAsSwiped() throws Exception {
        BaseCardReader reader = initialized().getCardReader();
        reader.enable(true, false, false);
        reader.magneticCardSwiped();
        UsdkDevice.get().swipe("B5413330089010434^SMITH/JANE^291120112201", "5413330089010434=29112011220100000", null);
        assertTrue(reader.magneticCardSwiped());
        reader.readMagneticCard(new BaseCardReader.MagneticCardInfo());

        assertFalse(reader.magneticCardSwiped());
        UsdkDevice.get().swipe("B4761739001010010^DOE/J^3012", "4761739001010010=3012", null);
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("B4761739001010010^DOE/J^3012", new String(info.getTrack1(), StandardCharsets.US_ASCII).trim());
        assertEquals("4761739001010010=3012", new String(info.getTrack2(), StandardCharsets.US_ASCII).trim());
        reader.disable();
    }

    @Test
    public void chipCardAnswersTheApduExchange() throws Exception {
        BaseCardReader reader = initialized().getCardReader();
        reader.enable(false, true, false);
        assertFalse(reader.cardInserted());
        UsdkDevice.get().insert(CARD);
        assertTrue(reader.cardInserted());

        APDUCommand pse = select("1PAY.SYS.DDF01");
        assertEquals(0, reader.exchangeAPDU(pse));
        assertEquals((byte) 0x90, pse.getSwa());
        assertEquals("6F1084", ByteUtils2.toHex(Arrays.copyOf(pse.getDataOut(), 3)));
        System.out.println("DX8000 chip: SELECT PSE -> " + ByteUtils2.toHex(Arrays.copyOf(pse.getDataOut(), pse.getDataOutLen())));

        reader.disable();
        UsdkDevice.get().remove();
        assertFalse(reader.cardInside());
    }

    @Test
    public void contactlessCardInTheFieldAnswersTheApduExchange() throws Exception {
        BaseCardReader reader = initialized().getCardReader();
        UsdkDevice.get().tap(CARD);
        reader.enable(false, false, true);
        assertTrue(reader.ctlsCardTapped());

        APDUCommand ppse = select("2PAY.SYS.DDF01");
        assertEquals(0, reader.exchangeAPDU(ppse));
        assertEquals((byte) 0x90, ppse.getSwa());
        assertTrue(new String(ppse.getDataOut(), StandardCharsets.US_ASCII).contains("2PAY.SYS.DDF01"));
        System.out.println("DX8000 contactless: SELECT PPSE answered 9000");
        reader.disable();
        UsdkDevice.get().remove();
    }

    @Test
    public void keysLoadUnderTheHierarchyAndTheMacIsTheRetailMac() throws Exception {
        BaseKeyManager keys = initialized().getCryptoDevice().getKeyManager();
        byte[] smac = ByteUtils2.fromHex("3333333333333333CCCCCCCCCCCCCCCC");

        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        assertArrayEquals(kcv(KLK), keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(KLK, MMAC, true)));
        assertArrayEquals(kcv(MMAC), keys.getKeyKcv(new KeyParams(KeyType.MMAC, null)));
        keys.saveKey(new KeyParams(KeyType.SMAC, tdes(MMAC, smac, true)));
        assertArrayEquals(kcv(smac), keys.getKeyKcv(new KeyParams(KeyType.SMAC, null)));

        byte[] message = "0200 amount=000000001000 currency=980".getBytes(StandardCharsets.US_ASCII);
        ISO9797Alg3Mac retail = new ISO9797Alg3Mac(new DESEngine());
        retail.init(new KeyParameter(smac));
        retail.update(message, 0, message.length);
        byte[] expected = new byte[8];
        retail.doFinal(expected, 0);
        assertArrayEquals(expected, keys.calcMAC(new KeyParams(KeyType.SMAC, message)));
        System.out.println("DX8000 keys: KLK KCV " + keys.getKeyKcvStr(new KeyParams(KeyType.KLK, null))
                + ", MAC " + keys.calcMACStr(new KeyParams(KeyType.SMAC, message)));

        byte[] dk = ByteUtils2.fromHex("4444444444444444DDDDDDDDDDDDDDDD");
        keys.saveKey(new KeyParams(KeyType.DK, tdes(MMAC, dk, true)));
        byte[] block = "4761739001010010".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = keys.encrypt(new KeyParams(KeyType.DEFAULT, block));
        assertArrayEquals(tdes(dk, block, true), encrypted);
        assertArrayEquals(block, keys.decrypt(new KeyParams(KeyType.DEFAULT, encrypted)));
    }

    @Test
    public void clearKeysTravelUnderTheFirstLevelKey() throws Exception {
        BaseKeyManager keys = initialized().getCryptoDevice().getKeyManager();
        byte[] temp = ByteUtils2.fromHex("7777777777777777ABABABABABABABAB");
        keys.saveKey(new KeyParams(KeyType.TEMP, temp));
        assertArrayEquals(kcv(temp), keys.getKeyKcv(new KeyParams(KeyType.TEMP, null)));

        byte[] symmetric = ByteUtils2.fromHex("6666666666666666FFFFFFFFFFFFFFFF");
        keys.saveKey(new KeyParams(KeyType.SYMMETRIC, symmetric));
        byte[] secret = "terminal secret!".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = keys.encrypt(new KeyParams(KeyType.SYMMETRIC, secret));
        // slot 7 holds the key, slot 8 the key decrypted under itself
        assertArrayEquals(tdes(tdes(symmetric, symmetric, false), secret, true), encrypted);
        assertArrayEquals(secret, keys.decrypt(new KeyParams(KeyType.SYMMETRIC, encrypted)));
    }

    @Test
    public void onlinePinIsTouchedOnTheScreenKeysAndComesBackAsAnIsoPinBlock() throws Exception {
        BaseCryptoDevice crypto = initialized().getCryptoDevice();
        byte[] spin = ByteUtils2.fromHex("5555555555555555EEEEEEEEEEEEEEEE");
        crypto.getKeyManager().saveKey(new KeyParams(KeyType.KLK, KLK));
        crypto.getKeyManager().saveKey(new KeyParams(KeyType.MPIN, tdes(KLK, MPIN, true)));

        BaseOnlinePinEntryHandler handler = crypto.getOnlinePinEntryHandler();
        List<String> presses = new ArrayList<>();
        handler.setPinPadCallback(new PinPadCallback() {
            public void onNumPressed() { presses.add("num"); }
            public void onBackPressed() { presses.add("back"); }
            public void onClearPressed() { presses.add("clear"); }
            public void onOkPressed() { presses.add("ok"); }
            public void onCancelPressed() { presses.add("cancel"); }
        });
        View[] keys = pinPadOnScreen(handler);

        assertEquals(BaseOnlinePinEntryHandler.START_ONLINE_PIN_ENTRY_SUCCESS,
                handler.startOnlinePinEntry("4761739001010010", tdes(MPIN, spin, true)));
        for (int key : new int[]{0, 1, 2, 3, 11, 3, 12}) {   // 1 2 3 4 back 4 enter
            int[] at = new int[2];
            keys[key].getLocationOnScreen(at);
            UsdkDevice.get().touch(at[0] + 45, at[1] + 45);
        }

        byte[] pinBlock = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, handler.onlinePinEntered(pinBlock));
        assertEquals(Arrays.asList("num", "num", "num", "num", "back", "num", "ok"), presses);
        byte[] pinField = ByteUtils2.fromHex("041234FFFFFFFFFF");
        byte[] panField = ByteUtils2.fromHex("0000173900101001");
        byte[] clear = new byte[8];
        for (int i = 0; i < 8; i++) clear[i] = (byte) (pinField[i] ^ panField[i]);
        assertArrayEquals(clear, tdes(spin, pinBlock, false));
        System.out.println("DX8000 online PIN: encrypted PIN block " + ByteUtils2.toHex(pinBlock));
        handler.clearButtons();
    }

    private static View[] pinPadOnScreen(BaseOnlinePinEntryHandler handler) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout pad = new FrameLayout(activity);
        activity.setContentView(pad);
        String[] tags = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "cancel", "back", "enter"};
        View[] keys = new View[tags.length];
        for (int i = 0; i < tags.length; i++) {
            keys[i] = new View(activity);
            FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(90, 90);
            place.leftMargin = 100 * (i % 3);
            place.topMargin = 100 * (i / 3);
            pad.addView(keys[i], place);
            handler.addPinPadButton(tags[i], keys[i]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return keys;
    }

    @Test
    public void receiptIsPrintedAndPaperOutIsReported() throws Exception {
        AbstractTerminal terminal = initialized();
        // shared storage as a device has it; the font goes to its Download folder
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(download.isDirectory() || download.mkdirs());
        int before = UsdkDevice.get().printed().size();

        // the conffiles as the SDK's init ships them, the printer's font among them
        CertAssetInstaller.copyConfFiles(context());
        terminal.getPrinter().print(context(), "!SALE\r\nAMOUNT 10.00\r\n");
        List<List<String>> printed = UsdkDevice.get().printed();
        assertEquals(before + 1, printed.size());
        String receipt = String.join("", printed.get(printed.size() - 1));
        assertTrue(receipt, receipt.contains("SALE") && receipt.contains("AMOUNT 10.00"));
        System.out.println("DX8000 print: " + printed.get(printed.size() - 1));

        // the next receipt prints with the font the first one moved out of conffiles
        terminal.getPrinter().print(context(), "!REFUND\r\nAMOUNT 5.00\r\n");
        assertEquals(before + 2, UsdkDevice.get().printed().size());

        UsdkDevice.get().setPaper(false);
        assertTrue(terminal.getPrinter().isPaperMissing());
        try {
            terminal.getPrinter().print(context(), "SALE");
            throw new AssertionError("printed without paper");
        } catch (PrintException expected) {
            assertEquals(PrinterErrors.ERROR_PRN_PAPEROUT, expected.getErrorCode());
        } finally {
            UsdkDevice.get().setPaper(true);
        }
    }

    @Test
    public void ledAndBuzzerReachTheDevice() {
        AbstractTerminal terminal = initialized();
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_2, BaseLED.LED_COLOR.LED_GREEN);
        assertTrue(UsdkDevice.get().ledOn(2));
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_2, BaseLED.LED_COLOR.LED_OFF);
        assertFalse(UsdkDevice.get().ledOn(2));

        terminal.getBuzzer().beepSuccess();
        terminal.getBuzzer().beepError();
        List<Integer> beeps = UsdkDevice.get().beeps();
        assertEquals(Arrays.asList(2000, 1000), beeps.subList(beeps.size() - 2, beeps.size()));
        System.out.println("DX8000 LED and beep: beeps " + beeps);
    }

    @Test
    public void serialPortCarriesTheEcrBytes() throws Exception {
        BaseSerial serial = initialized().getSerial();
        serial.open(BaseSerial.BaudRate.BAUD_RATE_115200, BaseSerial.DataBits.DATA_BITS_8, BaseSerial.Parity.NO,
                BaseSerial.StopBits.STOP_BITS_1, new BaseSerial.Port(BaseSerial.PortType.RS232, "/dev/ttyS", 0));
        serial.write(new byte[]{0x02, 0x31, 0x03});
        assertArrayEquals(new byte[]{0x02, 0x31, 0x03}, UsdkDevice.get().peerRead("BASECOM0"));
        UsdkDevice.get().peerWrite("BASECOM0", new byte[]{0x06});
        assertArrayEquals(new byte[]{0x06}, serial.read(1000, 1));
        serial.close();
    }

    @Test
    public void masterKeyWithoutKlkIsRefusedAndAnApduWithoutCardFails() throws Exception {
        UsdkDevice.get().reset();
        AbstractTerminal terminal = initialized();
        try {
            terminal.getCryptoDevice().getKeyManager().saveKey(new KeyParams(KeyType.MPIN, tdes(KLK, MPIN, true)));
            throw new AssertionError("master key loaded without a KLK");
        } catch (CryptoDeviceException expected) {
            assertEquals(CryptoDeviceErrors.NOT_LOADED_MPIN, expected.getErrorCode());
        }

        BaseCardReader reader = terminal.getCardReader();
        UsdkDevice.get().tap(CARD);
        reader.enable(false, false, true);
        assertTrue(reader.ctlsCardTapped());
        UsdkDevice.get().remove();
        assertEquals(-1, reader.exchangeAPDU(select("2PAY.SYS.DDF01")));
        reader.disable();
    }
}
