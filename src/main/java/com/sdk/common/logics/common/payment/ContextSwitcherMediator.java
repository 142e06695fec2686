/*
 * Lets callers ask whether context switching is ready without holding the ContextSwitcher.
 */
package com.sdk.common.logics.common.payment;

public interface ContextSwitcherMediator {
    boolean isReady();
}
