package com.pos.sdk.authority;

import java.util.Objects;

/**
 * Client of the method authorisation device. The app makes no call on it.
 */
public class MethodAuthClient {
    private final IMethodAuth service;

    public MethodAuthClient(IMethodAuth service) {
        this.service = Objects.requireNonNull(service);
    }
}
