package com.torrovik.cardterminal.hal.tap2phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ToneGenerator;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.common.AppConfig;
import com.sdk.common.keystore.standin.SoftwareAndroidKeyStore;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.pos.SDKConfig;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.pos.AriaPaymentSDK;
import com.sdk.pos.Device;
import com.sdk.pos.TerminalFactory;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.torrovik.common.standin.NativeStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.util.codec.ByteUtils2;

/**
 * The tap2phone terminal as the SDK starts it (TerminalFactory, AriaPaymentSDK.init, the
 * multihal router), then its contactless reader over Android NFC and its beeper, all through
 * AbstractTerminal. The tap2phone key handlers keep the first context they are given for the
 * whole process, so this class runs on its own SDK level (its own sandbox), apart from the keys
 * and PIN tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeStandIns.Loader.class, NativeStandIns.AriaBridge.class, NativeStandIns.Bridge.class,
        Tap2PhoneStartedTerminalTest.CardInField.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class Tap2PhoneStartedTerminalTest {

    private static final byte[] PPSE_FCI = ByteUtils2.fromHex(
            "6F23840E325041592E5359532E4444463031A511BF0C0E610C4F07A00000000310108701019000");

    /** A contactless card in the field: it answers SELECT of the PPSE with its FCI, else 6D00. */
    @Implements(IsoDep.class)
    public static class CardInField extends ShadowIsoDep {
        @Implementation
        @Override
        protected byte[] transceive(byte[] command) {
            if (Arrays.equals(command, ByteUtils2.fromHex("00A404000E325041592E5359532E444446303100"))) {
                return PPSE_FCI;
            }
            return ByteUtils2.fromHex("6D00");
        }
    }

    private AppCompatActivity host;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AbstractTerminal.clearInstance();
        Tap2PhoneKeyHandlers.forget();
        SoftwareAndroidKeyStore.install();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        TerminalFactory.getInstance().initTerminal(Device.TAP2PHONE);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TerminalFactory.getInstance().clearTerminal();
        StateRouter.clearInstance();
        AppConfig.setTap2Phone(false);
    }

    @Test
    public void sdkInitStartsTheTap2PhoneTerminal() throws Exception {
        assertEquals("success", init());
        AbstractTerminal terminal = AbstractTerminal.getInstance();
        assertTrue(terminal instanceof Tap2PhoneTerminal);
        assertTrue(terminal.isInitialized());
        assertTrue(AppConfig.isTap2Phone());
        System.out.println("tap2phone init: " + terminal.getModel() + ", card reader "
                + terminal.getCardReader().getClass().getSimpleName());
    }

    @Test
    public void aTappedCardAnswersTheFirstApduOverIsoDep() throws Exception {
        assertEquals("success", init());
        BaseCardReader reader = AbstractTerminal.getInstance().getCardReader();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(host);
        shadowOf(nfc).setEnabled(true);
        assertTrue(reader.isEnableContactlessReader(host));

        reader.enable(false, false, true);
        assertTrue(shadowOf(nfc).isInReaderMode());
        assertFalse(reader.ctlsCardTapped());
        Tag card = Tag.createMockTag(ByteUtils2.fromHex("04A1B2C3"), new int[]{TagTechnology.ISO_DEP},
                new Bundle[]{new Bundle()}, 0);
        shadowOf(nfc).dispatchTagDiscovered(card);
        assertTrue(reader.ctlsCardTapped());

        APDUCommand select = new APDUCommand();
        select.setCla((byte) 0x00);
        select.setIns((byte) 0xA4);
        select.setP1((byte) 0x04);
        select.setP2((byte) 0x00);
        select.setDataIn("2PAY.SYS.DDF01".getBytes());
        select.setLc(14);
        select.setLe(0);
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals((byte) 0x00, select.getSwb());
        assertArrayEquals(Arrays.copyOf(PPSE_FCI, PPSE_FCI.length - 2),
                Arrays.copyOf(select.getDataOut(), select.getDataOutLen()));

        reader.disable();
        assertFalse(reader.ctlsCardTapped());
        assertFalse(shadowOf(nfc).isInReaderMode());
        System.out.println("tap2phone card read: SELECT PPSE -> "
                + ByteUtils2.toHex(Arrays.copyOf(select.getDataOut(), select.getDataOutLen()))
                + " SW " + String.format("%02X%02X", select.getSwa(), select.getSwb()));
    }

    @Test
    public void anApduBeforeAnyTapFailsAndLeavesTheReaderPolling() throws Exception {
        assertEquals("success", init());
        BaseCardReader reader = AbstractTerminal.getInstance().getCardReader();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(host);
        shadowOf(nfc).setEnabled(true);
        reader.enable(false, false, true);

        APDUCommand select = new APDUCommand();
        select.setIns((byte) 0xA4);
        try {
            reader.exchangeAPDU(select);
            fail("no card tapped");
        } catch (CardReaderException e) {
            assertEquals(CardReaderErrors.EMULATOR_ISO_DEP_NOT_CONNECT, e.getErrorCode());
        }
        assertTrue(shadowOf(nfc).isInReaderMode());
        assertFalse(reader.ctlsCardTapped());
    }

    @Test
    public void beepsAreShortAndLongTones() throws Exception {
        assertEquals("success", init());
        BaseBuzzer buzzer = AbstractTerminal.getInstance().getBuzzer();
        ShadowToneGenerator.reset();
        buzzer.beepSuccess();
        buzzer.beepError();
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        ShadowToneGenerator.Tone ok = ShadowToneGenerator.getPlayedTones().get(0);
        ShadowToneGenerator.Tone error = ShadowToneGenerator.getPlayedTones().get(1);
        assertEquals(150, ok.duration().toMillis());
        assertEquals(ToneGenerator.TONE_PROP_NACK, error.type());
        assertEquals(560, error.duration().toMillis());
        System.out.println("tap2phone beep: " + ShadowToneGenerator.getPlayedTones());
    }

    /**
     * Runs AriaPaymentSDK.init as the host app does; the looper runs and the services the terminal
     * starts are created, as Android would, until the callback answers.
     */
    private String init() throws InterruptedException {
        SDKConfig config = new SDKConfig(host);
        config.setPackageName(host.getPackageName());
        config.setAriaAddress(new com.sdk.common.logics.sdk.SDKConfig.Address("127.0.0.1", "1", Protocol.HTTP, AddressType.IP));
        config.setCaAddress(new com.sdk.common.logics.sdk.SDKConfig.Address("127.0.0.1", "1", Protocol.HTTP, AddressType.IP));
        AtomicReference<String> outcome = new AtomicReference<>();
        AriaPaymentSDK.getInstance().init(config, new InitCallback() {
            @Override
            public void onSuccess() {
                outcome.set("success");
            }

            @Override
            public void onError(Throwable error) {
                outcome.set("error " + error);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20_000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Service.class), started).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            Thread.sleep(10);
        }
        return outcome.get();
    }
}
