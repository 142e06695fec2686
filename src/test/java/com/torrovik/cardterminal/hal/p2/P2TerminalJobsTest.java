package com.torrovik.cardterminal.hal.p2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sunmi.peripheral.printer.InnerPrinterManager;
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
import com.torrovik.common.APDUCommand;
import com.torrovik.common.DataStore;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;
import sunmi.paylib.PayDevice;

/** Each HAL job of the P2 terminal, through AbstractTerminal.getInstance(), on the stand-in pay and printer services. */
@RunWith(RobolectricTestRunner.class)
public class P2TerminalJobsTest {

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
    private static final PayDevice.Card CARD = apdu -> {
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
    };

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static AbstractTerminal initialized() {
        AbstractTerminal.clearInstance();
        List<String> results = new ArrayList<>();
        P2Terminal.getInstance().init(context(), PREFERENCES, null, new InitCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(Throwable error) {
                results.add(error.toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ok"), results);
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
    public void initWaitsForBothServicesAndReadsTheDeviceInfo() {
        AbstractTerminal terminal = initialized();
        assertTrue(terminal instanceof P2Terminal);
        assertTrue(terminal.isInitialized());
        assertEquals("P2SI00000001", terminal.getSN());
        assertEquals("P2", terminal.getModel());
        assertTrue(terminal.getInfo().contains("Software version: 1.0.0"));
        System.out.println("P2 init: SN " + terminal.getSN() + ", model " + terminal.getModel());
    }

    @Test
    public void magstripeSwipeIsRead() throws Exception {
        BaseCardReader reader = initialized().getCardReader();
        reader.enable(true, false, false);
        assertFalse(reader.magneticCardSwiped());
        PayDevice.get().swipe("B4761739001010010^CARDHOLDER/TEST^3012201", "4761739001010010=30122011", null);
        assertTrue(reader.magneticCardSwiped());

        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("4761739001010010=30122011", new String(info.getTrack2(), StandardCharsets.US_ASCII).trim());
        System.out.println("P2 magstripe: track 2 " + new String(info.getTrack2(), StandardCharsets.US_ASCII).trim());
        reader.disable();
    }

    @Test
    public void chipCardAnswersTheApduExchange() throws Exception {
        BaseCardReader reader = initialized().getCardReader();
        reader.enable(false, true, false);
        assertFalse(reader.cardInserted());
        PayDevice.get().insert(CARD);
        assertTrue(reader.cardInserted());

        APDUCommand pse = select("1PAY.SYS.DDF01");
        assertEquals(0, reader.exchangeAPDU(pse));
        assertEquals((byte) 0x90, pse.getSwa());
        assertEquals("6F10840E315041592E5359532E4444463031", ByteUtils2.toHex(Arrays.copyOf(pse.getDataOut(), pse.getDataOutLen())));
        System.out.println("P2 chip: SELECT PSE -> " + ByteUtils2.toHex(Arrays.copyOf(pse.getDataOut(), pse.getDataOutLen())));
        reader.disable();
        PayDevice.get().remove();
    }

    @Test
    public void contactlessCardInTheFieldAnswersTheApduExchange() throws Exception {
        BaseCardReader reader = initialized().getCardReader();
        PayDevice.get().tap(CARD);
        reader.enable(false, false, true);
        assertTrue(reader.ctlsCardTapped());

        APDUCommand ppse = select("2PAY.SYS.DDF01");
        assertEquals(0, reader.exchangeAPDU(ppse));
        assertEquals((byte) 0x90, ppse.getSwa());
        assertTrue(new String(ppse.getDataOut(), StandardCharsets.US_ASCII).contains("2PAY.SYS.DDF01"));
        System.out.println("P2 contactless: SELECT PPSE answered 9000");
        reader.disable();
        PayDevice.get().remove();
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
        System.out.println("P2 keys: KLK KCV " + keys.getKeyKcvStr(new KeyParams(KeyType.KLK, null))
                + ", MAC " + keys.calcMACStr(new KeyParams(KeyType.SMAC, message)));

        byte[] dk = ByteUtils2.fromHex("4444444444444444DDDDDDDDDDDDDDDD");
        keys.saveKey(new KeyParams(KeyType.DK, tdes(MMAC, dk, true)));
        byte[] block = "4761739001010010".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = keys.encrypt(new KeyParams(KeyType.DEFAULT, block));
        assertArrayEquals(tdes(dk, block, true), encrypted);
        assertArrayEquals(block, keys.decrypt(new KeyParams(KeyType.DEFAULT, encrypted)));
    }

    @Test
    public void symmetricKeyEncryptsFramedData() throws Exception {
        BaseKeyManager keys = initialized().getCryptoDevice().getKeyManager();
        byte[] key = ByteUtils2.fromHex("6666666666666666FFFFFFFFFFFFFFFF");
        keys.saveKey(new KeyParams(KeyType.SYMMETRIC, key));

        byte[] secret = "terminal secret".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = keys.encrypt(new KeyParams(KeyType.SYMMETRIC, secret));
        byte[] framed = Arrays.copyOf(secret, 16);
        framed[15] = 1;
        assertArrayEquals(tdes(key, framed, true), encrypted);
        assertArrayEquals(secret, keys.decrypt(new KeyParams(KeyType.SYMMETRIC, encrypted)));
    }

    @Test
    public void onlinePinIsEnteredOnThePayServicePadAndComesBackAsAnIsoPinBlock() throws Exception {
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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout pad = new FrameLayout(activity);
        activity.setContentView(pad);
        Map<String, Button> buttons = new HashMap<>();
        for (String tag : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "cancel", "back", "enter"}) {
            Button b = new Button(activity);
            pad.addView(b, new FrameLayout.LayoutParams(90, 90));
            handler.addPinPadButton(tag, b);
            buttons.put(tag, b);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BaseOnlinePinEntryHandler.START_ONLINE_PIN_ENTRY_SUCCESS,
                handler.startOnlinePinEntry("4761739001010010", tdes(MPIN, spin, true)));
        assertEquals("7", buttons.get("7").getText().toString());
        for (char key : new char[]{'1', '2', '3', 0x0C, '1', '2', '3', '4', 0x0D}) {
            PayDevice.get().touch(key);
        }

        byte[] pinBlock = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, handler.onlinePinEntered(pinBlock));
        assertEquals(Arrays.asList("num", "num", "num", "clear", "num", "num", "num", "num", "ok"), presses);
        byte[] pinField = ByteUtils2.fromHex("041234FFFFFFFFFF");
        byte[] panField = ByteUtils2.fromHex("0000173900101001");
        byte[] clear = new byte[8];
        for (int i = 0; i < 8; i++) clear[i] = (byte) (pinField[i] ^ panField[i]);
        assertArrayEquals(clear, tdes(spin, pinBlock, false));
        System.out.println("P2 online PIN: encrypted PIN block " + ByteUtils2.toHex(pinBlock));
        handler.stopOnlinePinEntry();
    }

    @Test
    public void receiptIsPrintedInOneBufferedJob() throws Exception {
        AbstractTerminal terminal = initialized();
        int before = InnerPrinterManager.getInstance().printed().size();
        terminal.getPrinter().print(context(), "SALE\nAMOUNT 10.00\n");
        List<String> printed = InnerPrinterManager.getInstance().printed();
        assertEquals(before + 1, printed.size());
        assertEquals("SALE\nAMOUNT 10.00\n", printed.get(printed.size() - 1));
        assertFalse(terminal.getPrinter().isPaperMissing());
        System.out.println("P2 print: " + printed.get(printed.size() - 1).replace('\n', '|'));

        InnerPrinterManager.getInstance().setPaper(false);
        try {
            assertTrue(terminal.getPrinter().isPaperMissing());
        } finally {
            InnerPrinterManager.getInstance().setPaper(true);
        }
    }

    @Test
    public void ledAndBuzzerReachTheDevice() {
        AbstractTerminal terminal = initialized();
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_GREEN);
        assertEquals(Integer.valueOf(0), PayDevice.get().led(4));
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_OFF);
        assertEquals(Integer.valueOf(1), PayDevice.get().led(4));

        terminal.getBuzzer().beepSuccess();
        terminal.getBuzzer().beepError();
        List<int[]> beeps = PayDevice.get().beeps();
        assertArrayEquals(new int[]{1, 3000, 300, 0}, beeps.get(beeps.size() - 2));
        assertArrayEquals(new int[]{1, 3000, 1000, 0}, beeps.get(beeps.size() - 1));
        System.out.println("P2 LED and beep: LED 4 switched, beeps " + beeps.size());
    }

    @Test
    public void serialPortIsTheTtyNodeOfThePort() throws Exception {
        BaseSerial serial = initialized().getSerial();
        File dir = Files.createTempDirectory("dev").toFile();
        File tty = new File(dir, "ttyUSB1");
        try (FileOutputStream ecr = new FileOutputStream(tty)) {
            ecr.write(new byte[]{0x02, 0x31, 0x03});
        }

        serial.open(BaseSerial.BaudRate.BAUD_RATE_115200, BaseSerial.DataBits.DATA_BITS_8, BaseSerial.Parity.NO,
                BaseSerial.StopBits.STOP_BITS_1, new BaseSerial.Port(BaseSerial.PortType.RS232, dir.getPath() + "/ttyUSB", 1));
        assertArrayEquals(new byte[]{0x02, 0x31, 0x03}, serial.read(1000, 3));
        serial.write(new byte[]{0x06});
        serial.close();
        assertArrayEquals(new byte[]{0x02, 0x31, 0x03, 0x06}, Files.readAllBytes(tty.toPath()));
    }

    @Test
    public void pinEntryCancelledOnThePadAndMacWithoutSessionKeyAreReported() throws Exception {
        PayDevice.get().reset();
        BaseCryptoDevice crypto = initialized().getCryptoDevice();
        byte[] message = "0200".getBytes(StandardCharsets.US_ASCII);
        try {
            crypto.getKeyManager().calcMAC(new KeyParams(KeyType.SMAC, message));
            throw new AssertionError("MAC without a session MAC key");
        } catch (com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException expected) {
        }

        crypto.getKeyManager().saveKey(new KeyParams(KeyType.KLK, KLK));
        crypto.getKeyManager().saveKey(new KeyParams(KeyType.MPIN, tdes(KLK, MPIN, true)));
        BaseOnlinePinEntryHandler handler = crypto.getOnlinePinEntryHandler();
        handler.setPinPadCallback(new PinPadCallback() {
            public void onNumPressed() { }
            public void onBackPressed() { }
            public void onClearPressed() { }
            public void onOkPressed() { }
            public void onCancelPressed() { }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String tag : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "cancel", "back", "enter"}) {
            handler.addPinPadButton(tag, new Button(activity));
        }
        handler.startOnlinePinEntry("4761739001010010", tdes(MPIN, ByteUtils2.fromHex("5555555555555555EEEEEEEEEEEEEEEE"), true));
        PayDevice.get().touch('1');
        PayDevice.get().touch((char) 0x1B);
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED, handler.onlinePinEntered(new byte[8]));
        assertFalse(PayDevice.get().isPinEntryRunning());
        handler.clearButtons();
    }
}
