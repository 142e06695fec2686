package com.sdk.common.rkl.onboarding;

/**
 * An interface for checking if a user requested cancellation.
 */
public interface CancelChecker
{
    /**
     * Checks whether cancellation was requested.
     * @return True if cancellation was requested, false otherwise.
     */
    boolean cancelled();
}
