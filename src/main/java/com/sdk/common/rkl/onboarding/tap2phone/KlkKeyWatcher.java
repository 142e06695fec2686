/*
 * Runs a background loop, shared through one lazily created instance, that waits for
 * syncRequested. It then drives a LightTap2PhoneOnboarding through its onStart and onFinish steps
 * before saving a KLK key entry on the crypto device. start and stop toggle the alive flag that
 * the loop checks, and a pass that gets past the sync steps ends with a three-minute pause.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.keystore.RklException;
import com.sdk.common.rkl.onboarding.downloader.DownloadListener;

import java.util.concurrent.atomic.AtomicBoolean;

import app.cashbox.exception.TransportException;

public class KlkKeyWatcher implements Runnable {

    // Пока флаг не выставлен, поток только ожидает
    public static AtomicBoolean syncRequested = new AtomicBoolean(false);

    private static final Object instanceLock = new Object();
    private static volatile KlkKeyWatcher instance;

    private AtomicBoolean alive = new AtomicBoolean(false);

    private Thread workerThread;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists.
     */
    public static KlkKeyWatcher getInstance() {
        KlkKeyWatcher localInstance = instance;
        if (localInstance == null) {
            synchronized (instanceLock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new KlkKeyWatcher();
                }
            }
        }
        return localInstance;
    }

    private KlkKeyWatcher() {
    }

    @Override
    public void run() {
        alive.set(true);

        DownloadListener downloadListener = new LightTap2PhoneOnboarding();

        while (alive.get()) {
            try {
                if (syncRequested.get()) {
                    try {
                        downloadListener.onStart();
                    } catch (RklException e) {
                        // An onStart failure retries after 2 s. A TransportException from onFinish
                        // retries at once with no pause, while an RklException from onFinish is
                        // ignored and the key is still saved.
                        Thread.sleep(2000);
                        continue;
                    }

                    try {
                        downloadListener.onFinish();
                    } catch (RklException e) {
                    } catch (TransportException e) {
                        continue;
                    }

                    // Saves a 16-byte buffer as the KLK entry; a CryptoDeviceException here is
                    // printed and the loop still takes its long pause.
                    AbstractTerminal.getInstance().getCryptoDevice().getKeyManager()
                            .saveKey(new KeyParams(KeyType.KLK, new byte[16]));
                } else {
                    Thread.sleep(2000);
                    continue;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            } catch (CryptoDeviceException e) {
                e.printStackTrace();
            }

            try {
                Thread.sleep(3 * 60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        // The compare-and-set makes a second start while running a no-op; after stop, start
        // creates a new thread.
        if (!alive.compareAndSet(false, true)) return;

        workerThread = new Thread(this);
        workerThread.start();
    }

    public void stop() {
        alive.set(false);
        // The interrupt cuts short whichever sleep the worker is in, so it sees alive as false on
        // its next check instead of waiting up to three minutes.
        if (workerThread != null) workerThread.interrupt();
    }
}
