package com.sdk.common.messages.aria.common;

/**
 * Команда, которая сбрасывает состояние, если активити уже была занята другой командой.
 */
public interface ActivityResettable {
    /**
     * Called by run() only while activityBusy is set, after which the flag is cleared.
     */
    void reset();
}
