package com.sdk.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SDKConfig.Address;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.torrovik.cardterminal.hal.InitCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SdkInitTest {

    private AppCompatActivity host;

    @Before
    public void setUp() {
        TerminalFactory.getInstance().initTerminal(Device.TOPWISE_T1);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void initStartsTheTerminal() throws Exception {
        assertEquals("success", init());
    }

    @Test
    public void secondInitBuildsANewRouter() throws Exception {
        init();
        StateRouter first = StateRouter.getInstance();
        assertEquals("success", init());
        assertNotSame(first, StateRouter.getInstance());
    }

    /**
     * Runs AriaPaymentSDK.init as the host app does; the looper runs and the services the terminal
     * starts are created, as Android would, until the callback answers.
     */
    private String init() throws InterruptedException {
        SDKConfig config = new SDKConfig(host);
        config.setPackageName(host.getPackageName());
        config.setAriaAddress(new Address("127.0.0.1", "1", Protocol.HTTP, AddressType.IP));
        config.setCaAddress(new Address("127.0.0.1", "1", Protocol.HTTP, AddressType.IP));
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
