package com.torrovik.pinpad.hal;

/**
 * Constant holder; it is final, so it cannot be subclassed.
 */
public final class PinpadLimits {

    private static final int PIN_RETRY_COUNT = 40;

    private static final long PIN_RETRY_DELAY = 500;
}
