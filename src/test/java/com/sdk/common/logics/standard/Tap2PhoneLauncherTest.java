package com.sdk.common.logics.standard;

import static com.sdk.common.logics.standard.ScreenTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sdk.common.AppConfig;
import com.sdk.common.TerminalApplication;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.pos.Device;
import com.torrovik.common.standin.NativeStandIns;
import com.sdk.common.keystore.standin.SoftwareAndroidKeyStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The terminal app with tap2phone chosen: its forms come from layoutsv2.apk, whose controls are
 * bound by the names that ViewRegistry reads from the annotated fields. This class has a sandbox of
 * its own (by its instrumentation), a fresh process as on a device, in which the forms archive's
 * name is tap2phone's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Tap2PhoneLauncherTest.App.class,
        shadows = {NativeStandIns.Loader.class, NativeStandIns.AriaBridge.class, NativeStandIns.Bridge.class},
        instrumentedPackages = "com.torrovik.cardterminal.hal.tap2phone")
@LooperMode(LooperMode.Mode.PAUSED)
public class Tap2PhoneLauncherTest {

    /** The terminal app's process on a device provisioned as tap2phone. */
    public static class App extends TerminalApplication {
        @Override
        public void onCreate() {
            StateRouter.clearInstance();
            SoftwareAndroidKeyStore.install();
            getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE).edit().putString(DEVICE_KEY, Device.TAP2PHONE.name()).commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        AppConfig.setTap2Phone(false);
    }

    @Test
    public void theLauncherShowsTheFirstFormsTranslatedText() throws Exception {
        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        String shown = "";
        for (int i = 0; i < 250 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = texts(activity.getWindow().getDecorView());
        }

        // the form's text key is translated only in a control that the fragment has bound
        assertEquals("[No terminal certificates]", shown);
    }
}
