package com.torrovik.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The intent transport: the ECR (another app) broadcasts its request, the terminal's receiver
 * hands it to the server, and the server's answer comes back as a broadcast with the same
 * verification code.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentTransportExchangeTest {

    @Test
    public void requestBroadcastReachesTheServerAndItsAnswerReturnsToTheClient() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultAndroidTransport server = new DefaultAndroidTransport(DefaultAndroidTransport.Role.SERVER);
        DefaultAndroidTransport client = new DefaultAndroidTransport(DefaultAndroidTransport.Role.CLIENT);
        server.receive(context, data -> server.send(context,
                ("<RSP>" + new String(data, StandardCharsets.UTF_8) + "</RSP>").getBytes(StandardCharsets.UTF_8)));

        ExecutorService ecr = Executors.newSingleThreadExecutor();
        try {
            Future<byte[]> reply = ecr.submit(() -> client.exchange(context, "<REQ/>".getBytes(StandardCharsets.UTF_8), 5000));
            // broadcasts are delivered on the main looper
            for (int i = 0; i < 500 && !reply.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("<RSP><REQ/></RSP>", new String(reply.get(), StandardCharsets.UTF_8));
        } finally {
            ecr.shutdownNow();
        }
        // the peer is another app, so both receivers take broadcasts from outside
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertTrue(wrapper.toString(), (wrapper.flags & Context.RECEIVER_EXPORTED) != 0);
        }
    }
}
