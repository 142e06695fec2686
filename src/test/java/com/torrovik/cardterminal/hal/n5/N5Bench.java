package com.torrovik.cardterminal.hal.n5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obmelio.ddiinterface.DdiTerminal;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.init.PreferencesDataStore;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * One N5 for the tests: the device behind the DDI calls starts empty, and the terminal is
 * initialised through AbstractTerminal.
 */
final class N5Bench {

    private N5Bench() {
    }

    static AbstractTerminal terminal() {
        DdiTerminal.reset();
        Application app = RuntimeEnvironment.getApplication();
        try {
            if (!(AbstractTerminal.getInstance() instanceof N5Terminal)) {
                AbstractTerminal.clearInstance();
            }
        } catch (UnsupportedOperationException noTerminalYet) {
            // the first terminal of the run is made below
        }
        AbstractTerminal terminal = N5Terminal.getInstance();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<Boolean> result = new AtomicReference<>();
        terminal.init(app, new PreferencesDataStore(), null, new InitCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
                result.set(false);
            }
        });
        assertTrue("N5 init: " + error.get(), Boolean.TRUE.equals(result.get()));
        // the key index records outlive the process, the simulated key area does not
        assertTrue(terminal.getCryptoDevice().getKeyManager().format());
        return terminal;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
