package com.torrovik.cardterminal.hal.t1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.android.topwise.topusdkservice.service.DeviceService;
import com.android.topwise.topusdkservice.service.DeviceServiceBinder;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.common.DataStore;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The t1 terminal over the stand-in device service, bound the way Android binds it. One device
 * serves every test of a run. The device service manager and the key handlers of the t1 folder are
 * process-wide singletons that keep the first binding and PIN pad; an earlier test may have started
 * the terminal with no service offered, so each init forgets them, as a fresh process would.
 */
public final class T1Fixture {
    static final String ACTION = "topwise_cloudpos_device_service";
    static final ComponentName SERVICE = new ComponentName("com.android.topwise.topusdkservice",
            "com.android.topwise.topusdkservice.service.DeviceService");

    private static DeviceServiceBinder device;

    static final Map<String, String> settings = new HashMap<>();

    static final DataStore PREFERENCES = new DataStore() {
        @Override
        public void saveData(Context context, String name, String data) {
            settings.put(name, data);
        }

        @Override
        public String getData(Context context, String name) {
            return settings.get(name);
        }
    };

    private static final String[] SINGLETONS = {"DeviceServiceManager.instance", "cryptodevice.KeyManager.ourInstance",
            "cryptodevice.KLKKeyOperationHandler.ourInstance", "cryptodevice.MPINKeyOperationHandler.ourInstance",
            "cryptodevice.MMACKeyOperationHandler.ourInstance", "cryptodevice.DKKeyOperationHandler.ourInstance",
            "cryptodevice.DUKPTOperator.ourInstance", "cryptodevice.SPINKeyOperationHandler.instance",
            "cryptodevice.SMACKeyOperationHandler.instance", "cryptodevice.SymmetricKeyOperationHandler.instance",
            "cryptodevice.TempKeyOperationHandler.instance"};

    private T1Fixture() {
    }

    private static void forgetSingletons() {
        try {
            for (String name : SINGLETONS) {
                int dot = name.lastIndexOf('.');
                Field field = Class.forName("com.torrovik.cardterminal.hal.t1." + name.substring(0, dot))
                        .getDeclaredField(name.substring(dot + 1));
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static DeviceServiceBinder device() {
        if (device == null) {
            device = (DeviceServiceBinder) Robolectric.buildService(DeviceService.class).create().get().onBind(new Intent(ACTION));
        }
        return device;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Offers the stand-in service for the terminal's bind intent. */
    static void offerService() {
        Intent intent = new Intent(ACTION).setComponent(SERVICE);
        shadowOf((Application) context()).setComponentNameAndServiceForBindServiceForIntent(intent, SERVICE, device());
    }

    /** Runs T1Terminal's init as the start does and waits for its callback; returns the error, if any. */
    static Throwable init() throws InterruptedException {
        AbstractTerminal.clearInstance();
        forgetSingletons();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        T1Terminal.getInstance().init(context(), PREFERENCES, null, new InitCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
                done.countDown();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("init callback", done.await(10, TimeUnit.SECONDS));
        return error.get();
    }

    /** The PIN pad keys laid out on an activity's screen and handed to the PIN entry handler. */
    static View[] pinPadOnScreen(BaseOnlinePinEntryHandler handler) {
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

    /** A finger on the middle of the key. */
    static void press(View key) {
        int[] at = new int[2];
        key.getLocationOnScreen(at);
        device().pinpad().touch(at[0] + key.getWidth() / 2, at[1] + key.getHeight() / 2);
    }

    public static AbstractTerminal initialized() throws InterruptedException {
        offerService();
        Throwable error = init();
        if (error != null) throw new AssertionError(error);
        return AbstractTerminal.getInstance();
    }
}
