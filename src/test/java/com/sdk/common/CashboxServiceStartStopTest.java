package com.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CashboxServiceStartStopTest {

    @Before
    public void setUp() {
        // the router that AriaPaymentSDK.init builds; the service finds it on start
        StateRouter.clearInstance();
        SdkStateRouter.getInstance(GlobalManager.getInstance());
        GlobalManager.getInstance().getActivityManager().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serviceRunsInTheForegroundUntilItsNotificationStopsIt() throws InterruptedException {
        ServiceController<com.torrovik.cardterminal.CashboxService> controller =
                Robolectric.buildService(com.torrovik.cardterminal.CashboxService.class).create();

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Card terminal service", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        controller.withIntent(stop).startCommand(0, 1);

        // the controller stops the service from a thread of its own
        Application app = RuntimeEnvironment.getApplication();
        Intent stopped = null;
        for (int i = 0; i < 100 && stopped == null; i++) {
            Thread.sleep(20);
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertNotNull(stopped);
        assertEquals(com.torrovik.cardterminal.CashboxService.class.getName(), stopped.getComponent().getClassName());
    }
}
