package com.sdk.common.logics.sdk;

import static com.sdk.common.logics.standard.ScreenTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.ui.resources.ResourcesManager;
import com.sdk.pos.AriaPaymentSDK;
import com.sdk.pos.Device;
import com.sdk.pos.SdkHostInit;
import com.sdk.pos.TerminalFactory;
import com.torrovik.cardterminal.hal.dorvafen.DorvafenFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The payment activity's certificate message: an operation that the terminal's certificates stop
 * shows the message it hands to the cert_expire form, in that form's CERT_EXPIRE placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CertExpireFormTest {

    @Test
    public void anOperationStoppedByTheCertificatesShowsItsMessage() throws Exception {
        StateRouter.clearInstance();
        // as a fresh process: no onboarding check passed yet
        AsapExecutor.setServerCertificatesChecked(false);
        DorvafenFixture.offerService();
        ResourcesManager.getInstance(RuntimeEnvironment.getApplication()).initResources(RuntimeEnvironment.getApplication());
        TerminalFactory.getInstance().initTerminal(Device.DORVAFEN);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<String> init = SdkHostInit.start(host, 1);
        for (int i = 0; i < 500 && init.get() == null; i++) {
            idle();
        }
        assertEquals("success", init.get());

        // no onboarding: the terminal has no certificates
        AriaPaymentSDK.getInstance().sale("1250", "980", "6f1c2a10-0000-4000-8000-000000000019").start(host, 1);
        Intent payment = shadowOf(host).getNextStartedActivityForResult().intent;
        AriaPaymentActivity activity = Robolectric.buildActivity(AriaPaymentActivity.class, payment).setup().get();
        String shown = "";
        for (int i = 0; i < 250 && !shown.contains("onboarding"); i++) {
            idle();
            shown = texts(activity.getWindow().getDecorView());
        }

        assertEquals("[Invalid certificates. Do onboarding at first]", shown);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
