package com.pos.sdk.scan;

import java.util.Objects;

/**
 * Client of the barcode scanner device. The app makes no call on it.
 */
public class ScannerClient {
    private final Scanner2 service;

    public ScannerClient(Scanner2 service) {
        this.service = Objects.requireNonNull(service);
    }
}
