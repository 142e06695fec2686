package com.sdk.common.logics.standard;

import static com.sdk.common.logics.standard.ScreenTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.sdk.common.TerminalApplication;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.ui.fragment.LayoutFragment;
import com.sdk.common.ui.resources.ResourcesManager;
import com.sdk.common.utils.CertAssetInstaller;
import com.torrovik.cardterminal.hal.dorvafen.DorvafenFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The terminal app's launcher on the default terminal, started as Android starts it after an
 * earlier start left the conffiles (the forms archive) in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TerminalActivityTest.App.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TerminalActivityTest {

    /** The terminal app's process, with no router left from another test's process. */
    public static class App extends TerminalApplication {
        @Override
        public void onCreate() {
            StateRouter.clearInstance();
            super.onCreate();
        }
    }

    @Before
    public void setUp() {
        DorvafenFixture.offerService();
        CertAssetInstaller.copyConfFiles(RuntimeEnvironment.getApplication());
        ResourcesManager.getInstance(RuntimeEnvironment.getApplication()).initResources(RuntimeEnvironment.getApplication());
        ResourcesManager.getInstance(RuntimeEnvironment.getApplication()).clearResources();
    }

    @Test
    public void aLaterStartShowsTheRoutersFormOnceTheTerminalAnswers() throws Exception {
        TerminalActivity activity = start(new Intent(Intent.ACTION_MAIN));

        assertEquals("no_certs", shownForm(activity));
        assertEquals("[No terminal certificates]", texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void theSettingsIntentShowsTheMenuOverTheRoutersForm() throws Exception {
        TerminalActivity activity = start(new Intent(Intent.ACTION_MAIN).putExtra("SETTINGS", true));

        assertEquals("menu", shownForm(activity));
        assertEquals("[Menu]", texts(activity.getWindow().getDecorView()));
    }

    private static TerminalActivity start(Intent intent) throws InterruptedException {
        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        // the terminal answers its init from the device service's thread
        for (int i = 0; i < 250 && shownForm(activity) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The form on top of the launcher's container, or null when none is shown. */
    private static String shownForm(TerminalActivity activity) {
        String shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LayoutFragment && fragment.isAdded() && fragment.getView() != null) {
                shown = fragment.getArguments().getString(LayoutFragment.KEY_LAYOUT_ID);
            }
        }
        return shown;
    }
}
