package com.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sdk.common.logics.common.cashboxlogic.CashboxServiceController;
import com.sdk.common.logics.common.staterouter.StateRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The terminal app's process as Android starts it for a cash register's intent: the manifest's
 * Application defines the state router before the cashbox service is created. The process is one
 * of its own (a sandbox of its own, by its instrumentation), as Android starts it: no router is
 * left from other tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TerminalApplication.class, instrumentedPackages = "com.sdk.common.logics.standard")
public class TerminalApplicationStartTest {

    @Test
    public void cashboxServiceStartedAloneFindsTheApplicationsRouter() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(TerminalApplication.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0).className);
        assertTrue(RuntimeEnvironment.getApplication() instanceof TerminalApplication);

        Robolectric.buildService(com.torrovik.cardterminal.CashboxService.class, new Intent()).create().startCommand(0, 1);

        CashboxServiceController controller = (CashboxServiceController) StateRouter.getInstance().getCashboxLogic();
        assertNotNull(controller.getTransportController());
    }
}
