package com.pos.sdk.face;

import java.util.Objects;

/**
 * Client of the face recognition device. The app makes no call on it.
 */
public class FaceRecogClient {
    private final FaceRecogInterface service;

    public FaceRecogClient(FaceRecogInterface service) {
        this.service = Objects.requireNonNull(service);
    }
}
