package com.torrovik.cardterminal.hal.t1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.topwise.topusdkservice.service.DeviceServiceBinder;
import com.android.topwise.topusdkservice.service.EmvCard;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.common.APDUCommand;
import com.topwise.cloudpos.aidl.printer.Align;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;
import com.topwise.cloudpos.aidl.printer.TextUnit;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;

/** Each HAL job of the t1 terminal, through AbstractTerminal.getInstance(), on the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class T1TerminalJobsTest {

    private static final byte[] KLK = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MMAC = ByteUtils2.fromHex("1111111111111111AAAAAAAAAAAAAAAA");
    private static final byte[] MPIN = ByteUtils2.fromHex("2222222222222222BBBBBBBBBBBBBBBB");

    private static EmvCard card() {
        return new EmvCard(ByteUtils2.fromHex("3B6800000073C84013009000"), ByteUtils2.fromHex("A0000000031010"),
                "VISA CREDIT", "4761739001010010", "301231", "CARDHOLDER/TEST",
                ByteUtils2.fromHex("00112233445566778899AABBCCDDEEFF"));
    }

    private static byte[] tdes(byte[] key, byte[] data, boolean encrypt) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        byte[] k24 = new byte[24];
        System.arraycopy(key, 0, k24, 0, 16);
        System.arraycopy(key, 0, k24, 16, 8);
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
        return cipher.doFinal(data);
    }

    private static byte[] kcv(byte[] key) throws Exception {
        return Arrays.copyOf(tdes(key, new byte[8], true), 3);
    }

    private static APDUCommand select(String name) {
        byte[] data = name.startsWith("A0") ? ByteUtils2.fromHex(name) : name.getBytes(StandardCharsets.US_ASCII);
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

    private static byte[] dataOut(APDUCommand command) {
        return Arrays.copyOf(command.getDataOut(), command.getDataOutLen());
    }

    @Test
    public void initReachesItsCallbackAndTheDeviceInfo() throws Exception {
        T1Fixture.offerService();
        assertNull(T1Fixture.init());

        AbstractTerminal terminal = AbstractTerminal.getInstance();
        assertTrue(terminal instanceof T1Terminal);
        assertTrue(terminal.isInitialized());
        assertEquals(T1Fixture.device().systemInfo().getSerialNo(), terminal.getSN());
        assertEquals("T1_2", terminal.getModel());
        assertTrue(terminal.getInfo(), terminal.getInfo().startsWith("Kernel version  : " + System.getProperty("os.version")));
        System.out.println("t1 init: SN " + terminal.getSN() + ", model " + terminal.getModel());
    }

    @Test
    public void magstripeSwipeIsRead() throws Exception {
        BaseCardReader reader = T1Fixture.initialized().getCardReader();
        String track2 = card().track2();

        reader.enable(true, false, false);
        assertFalse(reader.magneticCardSwiped());
        T1Fixture.device().magReader().swipe("B4761739001010010^CARDHOLDER/TEST^3012201", track2, null);
        assertTrue(reader.magneticCardSwiped());

        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals(track2, new String(info.getTrack2(), StandardCharsets.US_ASCII).trim());
        System.out.println("t1 magstripe: track 2 " + track2);
        assertEquals("B4761739001010010^CARDHOLDER/TEST^3012201", new String(info.getTrack1(), StandardCharsets.US_ASCII).trim());
        reader.disable();
    }

    @Test
    public void aShorterSecondSwipeReadsBackAsSwiped() throws Exception {
        BaseCardReader reader = T1Fixture.initialized().getCardReader();
        reader.enable(true, false, false);
        reader.magneticCardSwiped();
        T1Fixture.device().magReader().swipe("B5413330089010434^SMITH/JANE^291120112201", "5413330089010434=29112011220100000", null);
        assertTrue(reader.magneticCardSwiped());
        reader.readMagneticCard(new BaseCardReader.MagneticCardInfo());

        assertFalse(reader.magneticCardSwiped());
        T1Fixture.device().magReader().swipe("B4761739001010010^DOE/J^3012", "4761739001010010=3012", null);
        assertTrue(reader.magneticCardSwiped());
        BaseCardReader.MagneticCardInfo info = new BaseCardReader.MagneticCardInfo();
        reader.readMagneticCard(info);
        assertEquals("B4761739001010010^DOE/J^3012", new String(info.getTrack1(), StandardCharsets.US_ASCII).trim());
        assertEquals("4761739001010010=3012", new String(info.getTrack2(), StandardCharsets.US_ASCII).trim());
        reader.disable();
    }

    @Test
    public void chipCardAnswersTheApduExchange() throws Exception {
        BaseCardReader reader = T1Fixture.initialized().getCardReader();
        T1Fixture.device().icReader().insert(card());

        reader.enable(false, true, false);
        assertTrue(reader.cardInserted());
        assertEquals(0, reader.resetICC());

        APDUCommand pse = select("1PAY.SYS.DDF01");
        assertEquals(0, reader.exchangeAPDU(pse));
        assertEquals((byte) 0x90, pse.getSwa());
        assertEquals((byte) 0x00, pse.getSwb());
        assertEquals("6F", ByteUtils2.toHex(Arrays.copyOf(dataOut(pse), 1)));

        APDUCommand application = select("A0000000031010");
        assertEquals(0, reader.exchangeAPDU(application));
        assertEquals((byte) 0x90, application.getSwa());
        assertTrue(new String(dataOut(application), StandardCharsets.US_ASCII).contains("VISA CREDIT"));
        System.out.println("t1 chip: SELECT AID -> " + ByteUtils2.toHex(dataOut(application)) + " 9000");

        T1Fixture.device().icReader().remove();
        assertFalse(reader.cardInside());
        reader.disable();
    }

    @Test
    public void contactlessTapRoutesTheApdusToTheCardInTheField() throws Exception {
        BaseCardReader reader = T1Fixture.initialized().getCardReader();
        T1Fixture.device().rfReader().tap(card());

        reader.enable(false, false, true);
        assertTrue(reader.ctlsCardTapped());

        APDUCommand ppse = select("2PAY.SYS.DDF01");
        assertEquals(0, reader.exchangeAPDU(ppse));
        assertEquals((byte) 0x90, ppse.getSwa());
        assertTrue(ByteUtils2.toHex(dataOut(ppse)).contains("4F07A0000000031010"));
        System.out.println("t1 contactless: SELECT PPSE -> " + ByteUtils2.toHex(dataOut(ppse)) + " 9000");

        T1Fixture.device().rfReader().takeAway();
        reader.disable();
    }

    @Test
    public void keysLoadUnderTheHierarchyWithTheirCheckValuesAndTheMacIsTheRetailMac() throws Exception {
        BaseKeyManager keys = T1Fixture.initialized().getCryptoDevice().getKeyManager();
        byte[] smac = ByteUtils2.fromHex("3333333333333333CCCCCCCCCCCCCCCC");

        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        assertArrayEquals(kcv(KLK), keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(KLK, MMAC, true)));
        assertEquals(ByteUtils2.toHex(kcv(MMAC)), keys.getKeyKcvStr(new KeyParams(KeyType.MMAC, null)));
        keys.saveKey(new KeyParams(KeyType.SMAC, tdes(MMAC, smac, true)));
        assertArrayEquals(kcv(smac), keys.getKeyKcv(new KeyParams(KeyType.SMAC, null)));

        byte[] message = "0200 amount=000000001000 currency=980".getBytes(StandardCharsets.US_ASCII);
        ISO9797Alg3Mac retail = new ISO9797Alg3Mac(new DESEngine());
        retail.init(new KeyParameter(smac));
        retail.update(message, 0, message.length);
        byte[] expected = new byte[8];
        retail.doFinal(expected, 0);
        assertArrayEquals(expected, keys.calcMAC(new KeyParams(KeyType.SMAC, message)));
        System.out.println("t1 keys: KLK KCV " + keys.getKeyKcvStr(new KeyParams(KeyType.KLK, null))
                + ", MAC " + keys.calcMACStr(new KeyParams(KeyType.SMAC, message)));
    }

    @Test
    public void dataIsEncryptedUnderTheDataKey() throws Exception {
        BaseKeyManager keys = T1Fixture.initialized().getCryptoDevice().getKeyManager();
        byte[] dk = ByteUtils2.fromHex("4444444444444444DDDDDDDDDDDDDDDD");
        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(KLK, MMAC, true)));
        keys.saveKey(new KeyParams(KeyType.DK, tdes(MMAC, dk, true)));

        byte[] pan = "4761739001010010".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = keys.encrypt(new KeyParams(KeyType.DEFAULT, pan));
        byte[] padded = Arrays.copyOf(pan, 24);
        Arrays.fill(padded, 16, 24, (byte) 8);
        assertArrayEquals(tdes(dk, padded, true), encrypted);
        assertArrayEquals(padded, keys.decrypt(new KeyParams(KeyType.DEFAULT, encrypted)));
    }

    @Test
    public void symmetricKeyEncryptsAndDecryptsUnderItsDataKey() throws Exception {
        BaseKeyManager keys = T1Fixture.initialized().getCryptoDevice().getKeyManager();
        byte[] key = ByteUtils2.fromHex("6666666666666666FFFFFFFFFFFFFFFF");
        keys.saveKey(new KeyParams(KeyType.SYMMETRIC, key));

        byte[] secret = "terminal secret".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = keys.encrypt(new KeyParams(KeyType.SYMMETRIC, secret));
        byte[] padded = Arrays.copyOf(secret, 16);
        padded[15] = 1;
        // the key is loaded both as main key 3 and, under that main key, as data key 3
        assertArrayEquals(tdes(tdes(key, key, false), padded, true), encrypted);
        assertArrayEquals(secret, keys.decrypt(new KeyParams(KeyType.SYMMETRIC, encrypted)));
    }

    @Test
    public void dukptKsnComesFromTheLoadedInitialKeyAndAdvances() throws Exception {
        BaseCryptoDevice crypto = T1Fixture.initialized().getCryptoDevice();
        byte[] ipek = ByteUtils2.fromHex("6AC292FAA1315B4D858AB3A3D7D5933A");

        crypto.getDUKPTOperator().saveTIK(ipek, ByteUtils2.fromHex("FFFF9876543210E00000"), kcv(ipek));
        assertEquals("FFFF9876543210E00000", crypto.getDUKPTOperator().getKSNStr());
        crypto.getDUKPTOperator().increaseKSN();
        assertEquals("FFFF9876543210E00001", crypto.getDUKPTOperator().getKSNStr());

        T1Fixture.settings.put(PreferencesConstants.SETTING_USE_DUKPT, "TRUE");
        assertTrue(crypto.getDUKPTOperator().isEnableDUKPT());
    }

    @Test
    public void onlinePinIsEnteredOnTheScreenKeysAndComesBackAsAnIsoPinBlock() throws Exception {
        BaseCryptoDevice crypto = T1Fixture.initialized().getCryptoDevice();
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
        View[] keys = T1Fixture.pinPadOnScreen(handler);

        assertEquals(BaseOnlinePinEntryHandler.START_ONLINE_PIN_ENTRY_SUCCESS,
                handler.startOnlinePinEntry("4761739001010010", tdes(MPIN, spin, true)));
        shadowOf(Looper.getMainLooper()).idle();
        for (int key : new int[]{0, 1, 2, 3, 11, 3, 12}) {   // 1 2 3 4 back 4 enter
            T1Fixture.press(keys[key]);
        }

        byte[] pinBlock = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, handler.onlinePinEntered(pinBlock));
        assertEquals(Arrays.asList("num", "num", "num", "num", "back", "num", "ok"), presses);
        byte[] pinField = ByteUtils2.fromHex("041234FFFFFFFFFF");
        byte[] panField = ByteUtils2.fromHex("0000173900101001");
        byte[] clear = new byte[8];
        for (int i = 0; i < 8; i++) clear[i] = (byte) (pinField[i] ^ panField[i]);
        assertArrayEquals(clear, tdes(spin, pinBlock, false));
        System.out.println("t1 online PIN: encrypted PIN block " + ByteUtils2.toHex(pinBlock));
        handler.clearButtons();
    }

    @Test
    public void receiptWithoutAClosingLineBreakPrintsItsLastLine() throws Exception {
        AbstractTerminal terminal = T1Fixture.initialized();

        terminal.getPrinter().print(T1Fixture.context(), "SALE\r\nAMOUNT 10.00");

        assertEquals(Arrays.asList("SALE", "AMOUNT 10.00"), PrintTemplate.getInstance().getUnits()
                .stream().map(line -> line.getText().trim()).collect(Collectors.toList()));
    }

    @Test
    public void receiptIsPrintedAsABitmap() throws Exception {
        AbstractTerminal terminal = T1Fixture.initialized();
        int printed = T1Fixture.device().printer().getReceipts().size();

        terminal.getPrinter().print(T1Fixture.context(), "!SALE\r\nCARD 4761 **** 0010\r\nAMOUNT 10.00\r\n");

        List<Bitmap> receipts = T1Fixture.device().printer().getReceipts();
        assertEquals(printed + 1, receipts.size());
        Bitmap receipt = receipts.get(receipts.size() - 1);
        assertEquals(PrintTemplate.PAPER_WIDTH, receipt.getWidth());
        List<TextUnit> lines = PrintTemplate.getInstance().getUnits();
        assertEquals(Arrays.asList("SALE", "CARD 4761 **** 0010", "AMOUNT 10.00"),
                lines.stream().map(line -> line.getText().trim()).collect(Collectors.toList()));
        for (TextUnit line : lines) {
            assertEquals(32, line.getText().length());
            assertEquals(Align.CENTER, line.getAlign());
        }
        File png = new File("target/t1-receipt.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            receipt.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("t1 receipt: " + png.getAbsolutePath() + " " + receipt.getWidth() + "x" + receipt.getHeight());
    }

    @Test
    public void ledAndBuzzerReachTheDevice() throws Exception {
        AbstractTerminal terminal = T1Fixture.initialized();
        DeviceServiceBinder device = T1Fixture.device();

        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_GREEN);
        assertTrue(device.leds().isOn(4));
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_OFF);
        assertFalse(device.leds().isOn(4));

        terminal.getBuzzer().beepSuccess();
        terminal.getBuzzer().beepError();
        List<int[]> beeps = device.beeper().getBeeps();
        assertArrayEquals(new int[]{1, 500}, beeps.get(beeps.size() - 2));
        assertArrayEquals(new int[]{4, 500}, beeps.get(beeps.size() - 1));
        System.out.println("t1 LED and beep: LED 4 switched, beeps " + beeps.size());
    }

    @Test
    public void serialPortCarriesTheEcrBytes() throws Exception {
        BaseSerial serial = T1Fixture.initialized().getSerial();

        serial.open(BaseSerial.BaudRate.BAUD_RATE_115200, BaseSerial.DataBits.DATA_BITS_8, BaseSerial.Parity.NO,
                BaseSerial.StopBits.STOP_BITS_1, new BaseSerial.Port(BaseSerial.PortType.USB, "", 0));
        serial.write(new byte[]{0x02, 0x31, 0x03});
        assertArrayEquals(new byte[]{0x02, 0x31, 0x03}, serial.read(1000, 3));
        serial.close();
    }

    @Test
    public void clockIsSetByTheSystemTimeBroadcast() throws Exception {
        AbstractTerminal terminal = T1Fixture.initialized();

        terminal.setDateTime(T1Fixture.context(), "261216", "083005");

        Intent sent = shadowOf((Application) T1Fixture.context()).getBroadcastIntents().stream()
                .filter(i -> "com.sfexpress.setSystemTime".equals(i.getAction())).findFirst().get();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(sent.getLongExtra("system_time", 0));
        assertEquals(2026, time.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, time.get(Calendar.MONTH));
        assertEquals(16, time.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
        assertEquals(5, time.get(Calendar.SECOND));
    }

    @Test
    public void appUpdateHandsTheMovedPackageToTheInstaller() throws Exception {
        AbstractTerminal terminal = T1Fixture.initialized();
        // shared storage as a device has it, the app without all-files access
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(T1Fixture.context().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.permissionToOpCode(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                T1Fixture.context().getApplicationInfo().uid, T1Fixture.context().getPackageName(), AppOpsManager.MODE_DEFAULT);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(download.isDirectory() || download.mkdirs());
        File pack = new File(T1Fixture.context().getCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(pack)) {
            out.write(new byte[]{0x50, 0x4B, 0x03, 0x04});
        }

        terminal.updateSoftware(T1Fixture.context(), pack);

        Intent install = shadowOf((Application) T1Fixture.context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.torrovik.cardterminal.fileprovider/download/update.apk", install.getData().toString());
        assertTrue(new File(download, "update.apk").exists());
        assertFalse(pack.exists());
    }
}
