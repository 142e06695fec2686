/*
 * Forwards acquire and release to the WakeLockManager singleton, fetched once in the constructor
 * and kept in a field subclasses can replace.
 */
package com.sdk.common.logics.common.payment;

import com.sdk.common.utils.WakeLockManager;

public class DefaultWakeLockerMediator implements WakeLockerMediator {

    protected WakeLockManager wakeLock;

    public DefaultWakeLockerMediator() {
        wakeLock = WakeLockManager.getInstance();
    }

    @Override
    public void release() {
        wakeLock.releaseWakeLock();
    }

    @Override
    public void acquire() {
        wakeLock.acquireWakeLock();
    }
}
