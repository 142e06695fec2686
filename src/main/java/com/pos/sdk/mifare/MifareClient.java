package com.pos.sdk.mifare;

import java.util.Objects;

/**
 * Client of the Mifare card reader device. The app makes no call on it.
 */
public class MifareClient {
    private final IMifare service;

    public MifareClient(IMifare service) {
        this.service = Objects.requireNonNull(service);
    }
}
