/*
 * Abstract callback that maps a HostData request to a HostData reply and may throw
 * CryptoException.
 */
package com.torrovik.asap.client;

import com.torrovik.asap.protocol.HostData;

import app.crypto.errors.CryptoException;

public abstract class HostDataHandler {

    public abstract HostData handle(HostData request) throws CryptoException;
}
