package com.sdk.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.common.cashbox.response.Response;
import com.sdk.common.cashbox.response.SaleResponse;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.sdk.common.services.aria.standin.ProcessingServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SaleRoundTripTest {

    @Test
    public void saleComesBackAsAParsedResponse() throws Exception {
        try (ProcessingServerStandIn server = new ProcessingServerStandIn(0, "T0000001", "M000000000001")) {
            TerminalFactory.getInstance().initTerminal(Device.TOPWISE_T1);
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            AtomicReference<String> init = SdkHostInit.start(host, server.getPort());
            run(() -> init.get() != null);
            // the test begins behind the onboarding check
            AsapExecutor.setServerCertificatesChecked(true);

            AriaPaymentSDK.getInstance().sale("1250", "980", "6f1c2a10-0000-4000-8000-000000000001").start(host, 1);
            Intent paymentIntent = shadowOf(host).getNextStartedActivityForResult().intent;
            Activity payment = Robolectric.buildActivity(
                    Class.forName(paymentIntent.getComponent().getClassName()).asSubclass(Activity.class),
                    paymentIntent).setup().get();
            run(payment::isFinishing);

            // the payment activity answers the host, and the answer parses to the sale's response
            assertTrue(payment.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
            Response response = AriaPaymentSDK.getInstance().parseResponse(shadowOf(payment).getResultIntent());
            assertTrue(response instanceof SaleResponse);
        }
    }

    interface Condition {
        boolean met();
    }

    private static void run(Condition condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class), started).create().startCommand(0, 1);
            }
            Thread.sleep(10);
        }
    }
}
