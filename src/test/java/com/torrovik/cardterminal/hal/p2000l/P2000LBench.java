package com.torrovik.cardterminal.hal.p2000l;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.basewin.services.DeviceInfoBinder;
import com.basewin.services.ServiceManager;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.sdk.pos.Device;
import com.sdk.pos.TerminalFactory;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.common.DataStore;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One P2000L for the tests, started as the SDK starts it (TerminalFactory with
 * Device.SMART_PEAK_P2000L, then AbstractTerminal.init) over the vendor service stand-ins; no
 * external PIN pad answers, so the terminal takes its own devices.
 */
final class P2000LBench {
    static final String SERIAL_NUMBER = "P2000L-003118";
    static final String HARDWARE = "V1.2";

    private P2000LBench() {
    }

    static AbstractTerminal terminal() {
        Application app = RuntimeEnvironment.getApplication();
        StateRouter.clearInstance();
        SdkStateRouter.getInstance(GlobalManager.getInstance());
        GlobalManager.getInstance().getActivityManager().setContext(app);
        ServiceManager.getInstence().setDeviceinfo(new DeviceInfoBinder("P2000L", SERIAL_NUMBER, "7.1.2", "3.0", "SmartPeak"));
        PosAccessoryManager.getDefault().setVersion(4, HARDWARE);

        TerminalFactory.getInstance().initTerminal(Device.SMART_PEAK_P2000L);
        AbstractTerminal terminal = AbstractTerminal.getInstance();
        AtomicReference<Object> result = new AtomicReference<>();
        terminal.init(app, preferences(), null, new InitCallback() {
            @Override
            public void onSuccess() {
                result.set(Boolean.TRUE);
            }

            @Override
            public void onError(Throwable error) {
                result.set(error);
            }
        });
        assertEquals("P2000L init", Boolean.TRUE, result.get());
        return terminal;
    }

    static PosCardReaderManager readers() {
        return PosCardReaderManager.getDefault(RuntimeEnvironment.getApplication());
    }

    private static DataStore preferences() {
        Map<String, String> stored = new HashMap<>();
        return new DataStore() {
            @Override
            public void saveData(Context context, String name, String data) {
                stored.put(name, data);
            }

            @Override
            public String getData(Context context, String name) {
                return stored.get(name);
            }
        };
    }
}
