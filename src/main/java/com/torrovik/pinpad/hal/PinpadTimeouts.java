package com.torrovik.pinpad.hal;

/**
 * Constant holder; it is final, so it cannot be subclassed.
 */
public final class PinpadTimeouts {

    private static final int DEFAULT_TIMEOUT = 5000;
}
