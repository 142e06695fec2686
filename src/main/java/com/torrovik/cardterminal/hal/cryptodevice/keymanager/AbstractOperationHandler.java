/*
 * Gives subclasses a hex-string helper that maps a null byte array to null.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import app.util.codec.ByteUtils2;

public abstract class AbstractOperationHandler {

    protected String bytesToString(byte[] bytes) {
        return (bytes != null) ? ByteUtils2.toHex(bytes) : null;
    }
}
