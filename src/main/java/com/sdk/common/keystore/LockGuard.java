/*
 * Thin wrapper that passes lock and unlock straight to the given Lock, so callers must pair each
 * lock with an unlock themselves.
 */
package com.sdk.common.keystore;

import java.util.concurrent.locks.Lock;

public class LockGuard {
    private Lock lock;

    public LockGuard(Lock lock) {
        this.lock = lock;
    }

    public final void lock() {
        this.lock.lock();
    }

    public final void unlock() {
        this.lock.unlock();
    }
}
