/*
 * Derives readiness from the ContextSwitcher given at construction: it is ready only when that
 * switcher is non-null and reports ECR enabled, so a null switcher yields false.
 */
package com.sdk.common.logics.common.payment;

import com.sdk.common.processing.ContextSwitcher;

public class ProcessingContextSwitcherMediator implements ContextSwitcherMediator {
    private final ContextSwitcher contextSwitcher;

    public ProcessingContextSwitcherMediator(final ContextSwitcher contextSwitcher) {
        this.contextSwitcher = contextSwitcher;
    }

    @Override
    public boolean isReady() {
        return contextSwitcher != null && contextSwitcher.isEcrEnabled();
    }
}
