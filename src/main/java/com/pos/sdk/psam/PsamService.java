package com.pos.sdk.psam;

import java.util.Objects;

/**
 * Client of the PSAM slot device. The app makes no call on it.
 */
public class PsamService {
    private final IPsam service;

    public PsamService(IPsam service) {
        this.service = Objects.requireNonNull(service);
    }
}
