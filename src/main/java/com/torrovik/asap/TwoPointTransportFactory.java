package com.torrovik.asap;

import android.content.Context;

import androidx.annotation.Nullable;

import app.crypto.errors.VerificationException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * In-process transport for an ECR that runs in the same app as the terminal (SDK mode): the client
 * and the server built here share one link. A client exchange hands the request to the server's
 * listener on the link's own thread and waits for the server to send its reply.
 */
public class TwoPointTransportFactory {

    private static final Link LINK = new Link();

    public static Transport createServer() {
        return new ServerPoint(LINK);
    }

    public static Transport createClient() {
        return new ClientPoint(LINK);
    }

    static class Link {
        private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "asap-two-point");
            thread.setDaemon(true);
            return thread;
        });
        private volatile Transport.DataListener server;
        private CountDownLatch waiter;
        private boolean delivered;
        private byte[] reply;

        private final Object exchangeLock = new Object();

        /**
         * One exchange at a time, as the client sends one request and waits for its reply.
         */
        byte[] exchange(byte[] data, long timeout) throws VerificationException {
            synchronized (exchangeLock) {
                return exchangeOne(data, timeout);
            }
        }

        private byte[] exchangeOne(byte[] data, long timeout) throws VerificationException {
            Transport.DataListener listener = server;
            if (listener == null) {
                throw new VerificationException();
            }
            CountDownLatch latch;
            synchronized (this) {
                reply = null;
                delivered = false;
                latch = waiter = new CountDownLatch(1);
            }
            dispatcher.execute(() -> {
                synchronized (this) {
                    if (waiter == latch) {
                        delivered = true;
                    }
                }
                listener.onData(data);
            });
            try {
                if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
                    throw new VerificationException();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new VerificationException();
            }
            synchronized (this) {
                waiter = null;
                return reply;
            }
        }

        /**
         * A reply with no client waiting is dropped, as a broadcast nobody listens to would be.
         */
        void reply(byte[] data) {
            CountDownLatch latch;
            synchronized (this) {
                latch = waiter;
                if (latch == null || !delivered) {
                    return;
                }
                reply = data;
            }
            latch.countDown();
        }
    }

    static class ServerPoint implements Transport {
        private final Link link;

        ServerPoint(Link link) {
            this.link = link;
        }

        @Override
        public TransportType getType() {
            return TransportType.TWO_POINT;
        }

        @Override
        public void send(Context context, byte[] data) {
            link.reply(data);
        }

        @Override
        public byte[] receive(Context context, DataListener receiver) {
            link.server = receiver;
            return null;
        }

        @Nullable
        @Override
        public byte[] exchange(Context context, byte[] data, long timeout) {
            // not reacted
            return new byte[0];
        }

        @Override
        public void stop() {
            link.server = null;
        }
    }

    static class ClientPoint implements Transport {
        private final Link link;

        ClientPoint(Link link) {
            this.link = link;
        }

        @Override
        public TransportType getType() {
            return TransportType.TWO_POINT;
        }

        @Override
        public void send(Context context, byte[] data) {
            // a client only exchanges
        }

        @Override
        public byte[] receive(Context context, DataListener receiver) {
            return null;
        }

        @Nullable
        @Override
        public byte[] exchange(Context context, byte[] data, long timeout) throws VerificationException {
            return link.exchange(data, timeout);
        }

        @Override
        public void stop() {
        }
    }
}
