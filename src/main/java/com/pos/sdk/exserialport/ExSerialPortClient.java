package com.pos.sdk.exserialport;

import java.util.Objects;

/**
 * Client of the extension serial port device. The app makes no call on it.
 */
public class ExSerialPortClient {
    private final ExSerialPortInterface service;

    public ExSerialPortClient(ExSerialPortInterface service) {
        this.service = Objects.requireNonNull(service);
    }
}
