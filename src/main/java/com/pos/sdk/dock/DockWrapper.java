package com.pos.sdk.dock;

import java.util.Objects;

/**
 * Client of the K9 dock device. The app makes no call on it.
 */
public class DockWrapper {
    private final IDock service;

    public DockWrapper(IDock service) {
        this.service = Objects.requireNonNull(service);
    }
}
