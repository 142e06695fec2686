/*
 * Hands one request at a time to the host and blocks the calling thread until the host answers or
 * a timeout passes. execute publishes the request, which the host reads through getRequest, and
 * waits on a one-shot latch. deliver stores the answer, clears the request and releases the latch.
 */
package com.torrovik.asap.server;

import com.torrovik.asap.protocol.HostData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.crypto.errors.CryptoException;

/**
 * The HostDataWaiter waits for the host to deliver HostData in reply to a pending request.
 */
public class HostDataWaiter {

    private final Object lock = new Object();
    private CountDownLatch latch;
    private HostData request = null;
    private HostData response = null;


    /**
     * Returns true when the whole timeout elapsed; an interrupt ends the wait early and sets the
     * thread's interrupt flag again.
     */
    private boolean awaitLatch(long timeout) {
        long start = System.currentTimeMillis();
        try {
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        long delta = System.currentTimeMillis() - start;
        return delta >= timeout;
    }

    public HostData execute(HostData data, long timeout) throws CryptoException {
        // A second execute while one is still waiting is refused rather than queued.
        if (request != null)
            throw new CryptoException("only one command execute");

        latch = new CountDownLatch(1);
        synchronized (lock) {
            this.response = null;
            this.request = data;
        }

        awaitLatch(timeout);

        synchronized (lock) {
            this.request = null;
        }

        // Whether the wait ended by delivery, timeout or interrupt, only a stored response decides
        // between returning and the timeout exception.
        if (response != null)
            return response;
        else
            throw new CryptoException("timeout");

    }

    public void deliver(HostData data) {
        synchronized (lock) {
            response = data;
            request = null;
            latch.countDown();
        }
    }

    public HostData getRequest() {
        return request;
    }
}
