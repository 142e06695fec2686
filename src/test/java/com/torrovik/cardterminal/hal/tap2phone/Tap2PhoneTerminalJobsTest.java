package com.torrovik.cardterminal.hal.tap2phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.sdk.common.keystore.standin.SoftwareAndroidKeyStore;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.common.standin.NativeStandIns;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.codec.ByteUtils2;

/** The tap2phone terminal's jobs through AbstractTerminal: keys in the Android keystore, software PIN block. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeStandIns.Loader.class, NativeStandIns.AriaBridge.class, NativeStandIns.Bridge.class})
public class Tap2PhoneTerminalJobsTest {

    private static final byte[] KLK = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MMAC = ByteUtils2.fromHex("1111111111111111AAAAAAAAAAAAAAAA");
    private static final byte[] MPIN = ByteUtils2.fromHex("2222222222222222BBBBBBBBBBBBBBBB");

    private static final Map<String, String> settings = new HashMap<>();
    private static final RemovableDataStore PREFERENCES = new RemovableDataStore() {
        @Override
        public void saveData(Context context, String name, String data) {
            settings.put(name, data);
        }

        @Override
        public String getData(Context context, String name) {
            return settings.get(name);
        }

        @Override
        public void removeData(Context context, String key) {
            settings.remove(key);
        }
    };

    @Before
    public void keystore() throws ReflectiveOperationException {
        SoftwareAndroidKeyStore.install();
        Tap2PhoneKeyHandlers.forget();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static AbstractTerminal initialized() {
        AbstractTerminal.clearInstance();
        List<String> results = new ArrayList<>();
        Tap2PhoneTerminal.getInstance().init(context(), PREFERENCES, PREFERENCES, new InitCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(Throwable error) {
                results.add(error.toString());
            }
        });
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

    @Test
    public void keysAreKeptUnderTheKeystoreMasterKeyAndTheMacIsTheRetailMac() throws Exception {
        AbstractTerminal terminal = initialized();
        assertTrue(terminal instanceof Tap2PhoneTerminal);
        assertEquals("SOFTPOS", terminal.getModel());
        BaseKeyManager keys = terminal.getCryptoDevice().getKeyManager();
        byte[] smac = ByteUtils2.fromHex("3333333333333333CCCCCCCCCCCCCCCC");

        keys.saveKey(new KeyParams(KeyType.KLK, KLK));
        assertArrayEquals(kcv(KLK), keys.getKeyKcv(new KeyParams(KeyType.KLK, null)));
        keys.saveKey(new KeyParams(KeyType.MMAC, tdes(KLK, MMAC, true)));
        assertArrayEquals(kcv(MMAC), keys.getKeyKcv(new KeyParams(KeyType.MMAC, null)));
        keys.saveKey(new KeyParams(KeyType.SMAC, tdes(MMAC, smac, true)));

        byte[] message = "0200 amount=000000001000 currency=980".getBytes(StandardCharsets.US_ASCII);
        ISO9797Alg3Mac retail = new ISO9797Alg3Mac(new DESEngine());
        retail.init(new KeyParameter(smac));
        retail.update(message, 0, message.length);
        byte[] expected = new byte[8];
        retail.doFinal(expected, 0);
        assertArrayEquals(expected, keys.calcMAC(new KeyParams(KeyType.SMAC, message)));
        System.out.println("tap2phone keys: KLK KCV " + keys.getKeyKcvStr(new KeyParams(KeyType.KLK, null))
                + ", MAC " + keys.calcMACStr(new KeyParams(KeyType.SMAC, message))
                + ", keystore aliases " + SoftwareAndroidKeyStore.KEYS.keySet());
    }

    @Test
    public void onlinePinIsASoftwareIsoPinBlockUnderTheSessionPinKey() throws Exception {
        byte[] pinBlock = pinBlockAfterPressing("1", "2", "3", "4", "enter");
        assertArrayEquals(format0Block("041234FFFFFFFFFF"), tdes(SPIN, pinBlock, false));
        System.out.println("tap2phone online PIN: encrypted PIN block " + ByteUtils2.toHex(pinBlock));
    }

    @Test
    public void anOddLengthPinWithALeadingZeroIsPackedFromTheSecondNibbleOfTheFormat0Block() throws Exception {
        byte[] pinBlock = pinBlockAfterPressing("0", "1", "2", "3", "4", "enter");
        assertArrayEquals(format0Block("0501234FFFFFFFFF"), tdes(SPIN, pinBlock, false));
    }

    private static final byte[] SPIN = ByteUtils2.fromHex("5555555555555555EEEEEEEEEEEEEEEE");

    /** Loads the PIN keys, presses the keys on the software PIN pad and gives the encrypted PIN block. */
    private byte[] pinBlockAfterPressing(String... keys) throws Exception {
        BaseCryptoDevice crypto = initialized().getCryptoDevice();
        crypto.getKeyManager().saveKey(new KeyParams(KeyType.KLK, KLK));
        crypto.getKeyManager().saveKey(new KeyParams(KeyType.MPIN, tdes(KLK, MPIN, true)));

        BaseOnlinePinEntryHandler handler = crypto.getOnlinePinEntryHandler();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Button> buttons = new HashMap<>();
        for (String tag : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "cancel", "back", "enter"}) {
            Button b = new Button(activity);
            handler.addPinPadButton(tag, b);
            buttons.put(tag, b);
        }
        handler.startOnlinePinEntry("4761739001010010", tdes(MPIN, SPIN, true));
        for (String key : keys) {
            buttons.get(key).performClick();
        }

        byte[] pinBlock = new byte[8];
        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_SUCCESS, handler.onlinePinEntered(pinBlock));
        return pinBlock;
    }

    /** The clear ISO format 0 block: the PIN field XOR the PAN field of 4761739001010010. */
    private static byte[] format0Block(String pinField) {
        byte[] pin = ByteUtils2.fromHex(pinField);
        byte[] panField = ByteUtils2.fromHex("0000173900101001");
        byte[] clear = new byte[8];
        for (int i = 0; i < 8; i++) clear[i] = (byte) (pin[i] ^ panField[i]);
        return clear;
    }
}
