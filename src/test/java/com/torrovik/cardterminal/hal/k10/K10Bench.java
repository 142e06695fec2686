package com.torrovik.cardterminal.hal.k10;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.pos.sdk.service.DeviceManagerService;
import com.pos.sdk.service.SmartCard;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;

import com.sdk.pos.Device;
import com.sdk.pos.TerminalFactory;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One K10 for the tests: its device service stand-in is handed to the app as Android hands in a
 * bound service, and the terminal is initialised through AbstractTerminal once.
 */
final class K10Bench {
    static final String SERIAL_NUMBER = "K10-000417";
    static final String FIRMWARE = "2.4.1";
    static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10};

    static final DeviceManagerService SERVICE = new DeviceManagerService(SERIAL_NUMBER, FIRMWARE);

    private K10Bench() {
    }

    static AbstractTerminal terminal() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("vendor.device.service", "vendor.device.service.DeviceService"), SERVICE);
        AtomicReference<Boolean> result = new AtomicReference<>();
        TerminalFactory.getInstance().initTerminal(Device.CENTERM_K10);
        AbstractTerminal terminal = AbstractTerminal.getInstance();
        terminal.init(app, null, null, new InitCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onError(Throwable error) {
                result.set(false);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("K10 init", Boolean.TRUE.equals(result.get()));
        return terminal;
    }

    static SmartCard card() {
        return new SmartCard(new byte[]{0x3B, 0x02, 0x14, 0x50}).withApplication(AID, "VISA");
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
