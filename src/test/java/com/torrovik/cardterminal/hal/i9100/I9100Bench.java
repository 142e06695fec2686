package com.torrovik.cardterminal.hal.i9100;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import app.util.codec.ByteUtils2;

/**
 * One i9100 for the tests, initialised through AbstractTerminal, and a payment card answering
 * SELECT of its application with its FCI.
 */
final class I9100Bench {
    static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10};
    static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};

    private I9100Bench() {
    }

    static AbstractTerminal terminal() {
        Application app = RuntimeEnvironment.getApplication();
        // the printer looks for its font in shared storage
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicReference<Boolean> result = new AtomicReference<>();
        try {
            if (!(AbstractTerminal.getInstance() instanceof I9100Terminal)) {
                AbstractTerminal.clearInstance();
            }
        } catch (UnsupportedOperationException noTerminalYet) {
            // the first terminal of the run is made below
        }
        AbstractTerminal terminal = I9100Terminal.getInstance();
        terminal.init(app, null, null, new InitCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onError(Throwable error) {
                failure.set(error);
                result.set(false);
            }
        });
        assertTrue("i9100 init: " + failure.get(), Boolean.TRUE.equals(result.get()));
        return terminal;
    }

    /** A card with one application: SELECT of its AID gives the FCI, anything else 6A82. */
    static Function<byte[], byte[]> card() {
        return apdu -> {
            boolean select = apdu.length >= 5 + AID.length && apdu[1] == (byte) 0xA4
                    && Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + AID.length), AID);
            return select ? ByteUtils2.fromHex("6F0B8407" + ByteUtils2.toHex(AID) + "A5005000" + "9000") : ByteUtils2.fromHex("6A82");
        };
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
