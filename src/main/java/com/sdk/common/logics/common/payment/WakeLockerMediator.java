/*
 * Acquire and release hooks for a wake lock, kept behind an interface.
 */
package com.sdk.common.logics.common.payment;

public interface WakeLockerMediator {
    void release();
    void acquire();
}
