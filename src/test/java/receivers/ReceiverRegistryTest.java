package receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistryTest {

    /**
     * The finish actions come from other apps (the cashier program): the receivers registered at
     * runtime must take them on API 34, and stop taking them once unregistered.
     */
    @Test
    public void finishBroadcastsFromOtherAppsReachTheListenersUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        ReceiverRegistry registry = new ReceiverRegistry();
        AtomicInteger finished = new AtomicInteger();
        AtomicInteger stopped = new AtomicInteger();
        registry.setFinishActivityListener(finished::incrementAndGet);
        registry.setAppStoppedListener(stopped::incrementAndGet);

        registry.registerFinishActivityReceiver(context);
        registry.registerFinishCashboxReceiver(context);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertTrue(wrapper.toString(), (wrapper.flags & Context.RECEIVER_EXPORTED) != 0);
        }
        context.sendBroadcast(new Intent(ReceiverRegistry.FINISH_ACTIVITY_ACTION));
        context.sendBroadcast(new Intent(ReceiverRegistry.FINISH_CASHBOX_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, finished.get());
        assertEquals(1, stopped.get());

        registry.unregisterFinishActivityReceiver(context);
        registry.unregisterFinishCashboxReceiver(context);
        context.sendBroadcast(new Intent(ReceiverRegistry.FINISH_ACTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, finished.get());
    }
}
