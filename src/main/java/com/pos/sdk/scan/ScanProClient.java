package com.pos.sdk.scan;

import com.pos.sdk.scanpro.ScanPro;

import java.util.Objects;

/**
 * Client of the ScanPro barcode scanner. The app makes no call on it.
 */
public class ScanProClient {
    private final ScanPro service;

    public ScanProClient(ScanPro service) {
        this.service = Objects.requireNonNull(service);
    }
}
