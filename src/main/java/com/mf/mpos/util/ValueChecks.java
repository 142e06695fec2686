package com.mf.mpos.util;

public class ValueChecks {

    /**
     * Sleeps for the given milliseconds; an interrupt ends the wait early and is kept set.
     */
    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
