/*
 * A byte channel contract that can hand out its client and server ends; AsapSettings passes these
 * ends to the USB transports.
 */
package com.torrovik.asap;

import app.crypto.errors.ValidationException;

public interface Channel {
    Channel getClient();
    Channel getServer();

    void open() throws ValidationException;

    void close() throws ValidationException;

    byte[] read(int timeout, int letency) throws ValidationException;

    void write(byte[] data) throws ValidationException;

    boolean isOpen();
}
