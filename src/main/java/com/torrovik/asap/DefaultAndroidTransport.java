/*
 * Carries ASAP request and reply bytes between apps as broadcast intents; each side sends under
 * its own action and listens for the other's. A client's exchange call tags the request with a
 * Base64 digest as a verification code, broadcasts it and blocks on a latch until a reply with the
 * same code arrives or the timeout passes. The server side, started by receive, stores the
 * incoming data and code in this transport and hands the data to a listener, so a following send
 * echoes the client's code. The receivers reach the transport through static weak references.
 */
package com.torrovik.asap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import app.crypto.certs.DigestUtil;
import app.crypto.errors.VerificationException;
import com.torrovik.asap.utils.Base64Codec;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Транспорт ASAP через широковещательные интенты.
 */
public class DefaultAndroidTransport implements Transport {
    private static final String TAG = "com.torrovik.asap.DefaultAndroidTransport";
    private static final String VERIFICATION_KEY = "ASAP_VERIFICATION";
    private static final String DATA_KEY = "ASAP_DATA";
    private static final String CLIENT_ACTION = "com.torrovik.asap.DefaultAndroidTransport.CLIENT_ACTION";
    private static final String SERVER_ACTION = "com.torrovik.asap.DefaultAndroidTransport.SERVER_ACTION";

    public static class ServerBroadcastReceiver extends BroadcastReceiver {
        private DataListener received;
        /**
         * The reference is static, so setTransport on any instance rebinds every
         * ServerBroadcastReceiver. It is also weak, so the receiver alone does not keep the
         * transport alive.
         */
        private static WeakReference<DefaultAndroidTransport> transportReference;

        private void receiveFromClient(Context context, Intent intent) {
            if (intent.getAction() == null || !intent.getAction().equals(CLIENT_ACTION)) {
                Log.e(TAG, "Received intent from client and wait capable intent, but got " + intent.getAction());
                return;
            }

            if (transportReference == null || getTransport() == null) {
                return;
            }

            // Both fields are cleared first, so an intent without extras leaves an empty code and
            // no data rather than the previous request's values.
            getTransport().verification = "";
            getTransport().result = null;

            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Log.e(TAG, "Received intent from client, but bundle is empty");
            } else {
                // The stored code is what send puts in the reply, which lets the client match the
                // answer to its request.
                getTransport().verification = bundle.getString(VERIFICATION_KEY);
                getTransport().result = bundle.getByteArray(DATA_KEY);
                if (received != null) {
                    received.onData(getTransport().result);
                }
            }
        }

        private DefaultAndroidTransport getTransport() {
            return transportReference.get();
        }

        public void setTransport(DefaultAndroidTransport transport) {
            transportReference = new WeakReference<>(transport);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            receiveFromClient(context, intent);
        }

        public void setReceiver(DataListener received) {
            this.received = received;
        }
    }

    public static class ClientBroadcastReceiver extends BroadcastReceiver {
        private static WeakReference<DefaultAndroidTransport> transportReference;

        private void receiveFromServer(Context context, Intent intent) {
            try {
                if (transportReference != null && getTransport() != null) {
                    // Replies are accepted only while an exchange is pending, that is, after
                    // exchange has created waiter and set waitResponse.
                    if (getTransport().waiter == null || !getTransport().waitResponse) {
                        Log.e(TAG, "Received intent from server, but waiter is null or timeout is happened");
                    } else {
                        Bundle bundle = intent.getExtras();
                        if (bundle == null) {
                            Log.e(TAG, "Received intent from server, but bundle is empty");
                        } else if (getTransport().verification == null || !getTransport().verification.equals(bundle.getString(VERIFICATION_KEY))) {
                            Log.e(TAG, String.format("Received intent from server, but have bad verification code: got %s but wait %s", bundle.getString(VERIFICATION_KEY), getTransport().verification));
                        } else {
                            getTransport().result = bundle.getByteArray(DATA_KEY);
                        }
                    }
                } else {
                    Log.e(TAG, "Received intent from server, but transport is null");
                }
            } finally {
                // The latch is released only once result holds data, so a rejected intent leaves
                // exchange waiting until its timeout.
                if (getTransport() != null && getTransport().result != null) {
                    getTransport().waiter.countDown();
                }
            }
        }

        private DefaultAndroidTransport getTransport() {
            return transportReference.get();
        }

        public void setTransport(DefaultAndroidTransport transport) {
            transportReference = new WeakReference<>(transport);
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            receiveFromServer(context, intent);
        }
    }

    public enum Role {
        SERVER,
        CLIENT
    }

    private WeakReference<Context> context = null;
    private Role type;
    private byte[] result;
    private byte[] clientData;
    private String verification;
    private String currentAction;
    private boolean waitResponse;
    private CountDownLatch waiter;
    private BroadcastReceiver broadcastReceiver;

    /**
     * The role fixes the action this side sends with; its receivers listen for the opposite one,
     * so a server sends SERVER_ACTION and hears CLIENT_ACTION.
     */
    public DefaultAndroidTransport(Role type) {
        if (type == Role.SERVER) {
            currentAction = SERVER_ACTION;
        } else {
            currentAction = CLIENT_ACTION;
        }
        this.type = type;
    }

    @Override
    public TransportType getType() {
        return TransportType.INTENT;
    }

    /**
     * Returns true when the wait used up the whole timeout. With a timeout of 90000, a reply that
     * counts down after 2000 ms gives 2000 < 90000, so false; no reply gives about 90000, so true.
     */
    private boolean waitReply(long timeOutDuration) {
        long begin = System.currentTimeMillis();

        try {
            waiter.await(timeOutDuration, TimeUnit.MILLISECONDS);
        } catch (InterruptedException exc) {
            Thread.currentThread().interrupt();
        }
        return System.currentTimeMillis() - begin >= timeOutDuration;
    }

    private void startReceiver(Context context, DataListener received) {
        broadcastReceiver = new ServerBroadcastReceiver();
        ((ServerBroadcastReceiver) broadcastReceiver).setTransport(this);
        ((ServerBroadcastReceiver) broadcastReceiver).setReceiver(received);
        String action;
        if (type == Role.SERVER) {
            action = CLIENT_ACTION;
        } else {
            action = SERVER_ACTION;
        }
        IntentFilter filter = new IntentFilter(action);
        registerExported(context, broadcastReceiver, filter);
    }

    /**
     * Picks the receiver class by role: a server stores incoming requests, and a client matches
     * replies to the pending exchange.
     */
    private void startReceiver(Context context) {
        if (type == Role.SERVER) {
            broadcastReceiver = new ServerBroadcastReceiver();
            ((ServerBroadcastReceiver) broadcastReceiver).setTransport(this);
        } else {
            broadcastReceiver = new ClientBroadcastReceiver();
            ((ClientBroadcastReceiver) broadcastReceiver).setTransport(this);
        }
        String action;
        if (type == Role.SERVER) {
            action = CLIENT_ACTION;
        } else {
            action = SERVER_ACTION;
        }
        IntentFilter filter = new IntentFilter(action);
        registerExported(context, broadcastReceiver, filter);
    }

    /**
     * The peer is another app, so the receiver is exported.
     */
    private static void registerExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The three-argument overload and RECEIVER_EXPORTED exist only from API 33, so older
        // releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void stopReceiver(Context context) {
        // This must be the context the receiver was registered with, which is why that context is
        // kept in the context field.
        context.unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
    }

    public void setClientData(byte[] clientData) {
        this.clientData = clientData;
    }

    @Override
    @Nullable
    public byte[] exchange(Context context, byte[] data, long timeout) throws VerificationException {
        // A cleared result and a fresh one-count latch before sending keep an earlier reply from
        // satisfying this call.
        result = null;
        waiter = new CountDownLatch(1);

        // The receiver is registered on the first exchange and stays registered for later calls
        // until stop.
        if (broadcastReceiver == null) {
            this.context = new WeakReference<>(context);
            startReceiver(context);
        }
        // The Base64 of the request digest becomes the verification code, which send attaches and
        // the server side echoes back.
        byte[] digest = DigestUtil.digest(data);
        String localDigest = Base64Codec.encode(digest);
        verification = localDigest;
        waitResponse = true;
        setClientData(data);
        send(context, data);

        // A timeout with no data throws VerificationException; otherwise result is returned, and
        // it is null if the wait ended early without a reply.
        if (waitReply(timeout)) {
            if (result == null) {
                throw new VerificationException();
            }
        }
        return result;
    }

    @Override
    public void send(Context context, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(DATA_KEY, data);
        bundle.putString(VERIFICATION_KEY, verification);
        Intent intent = new Intent();
        intent.setAction(currentAction);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    @Override
    public byte[] receive(Context context, DataListener received) {
        // Data arrives later through the DataListener on each broadcast; the value returned here
        // is result, read right after it was cleared.
        result = null;
        Context previous = this.context != null ? this.context.get() : null;
        // A receiver registered earlier is unregistered through its own context, when that context
        // is still reachable, before the new one is registered.
        if (broadcastReceiver != null && previous != null) {
            stopReceiver(previous);
        }
        this.context = new WeakReference<>(context);
        startReceiver(context, received);
        return result;
    }

    @Override
    public void stop() {
        // Unregisters only if a receiver exists and its context is still reachable; the context
        // reference is dropped either way.
        Context previous = context != null ? context.get() : null;
        if (broadcastReceiver != null && previous != null) {
            stopReceiver(previous);
        }
        context = null;
    }
}
