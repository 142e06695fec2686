/*
 * Sends a request string as UTF-8 bytes through a Transport with a fixed timeout and parses the
 * returned bytes into a ResponseWrapper, rejecting replies from an unsupported server version.
 */
package com.torrovik.asap.client;

import android.content.Context;

import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.utils.VersionUtils;

import app.crypto.errors.CryptoException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class ExchangeClient<T extends IField> {

    private static final String TAG = "com.torrovik.asap.client.i";

    private final long timeoutMs;
    private boolean closed = false;

    ResponseWrapper<T> exchange(Context context, String xml, Transport tp) throws CryptoException {

        byte[] data = tp.exchange(context, xml.getBytes(StandardCharsets.UTF_8), this.timeoutMs);
        return parseResponse(data);
    }

    private ResponseWrapper<T> parseResponse(byte[] data) throws CryptoException {
        if (data == null) {
            // A null transport result is returned as null; callers raise their own "Response is
            // null" error.
            return null;
        }

        ResponseWrapper<T> w = ResponseWrapper.fromResult(data);

        // The head version is split on ':'. The second part is checked against
        // ASAPClient.SUPPORTED_VERSIONS only when there are exactly two parts, so a version
        // without a colon passes unchecked.
        String[] params = w.getHead().getVersion().split(":");
        if (params.length == 2) {
            if (!VersionUtils.containsString(ASAPClient.SUPPORTED_VERSIONS, params[1])) {
                throw new CryptoException("No support version ASAP server, required: " + Arrays.asList(ASAPClient.SUPPORTED_VERSIONS)
                        + " presented: " + ((params.length < 2) ? "none" : params[1]));
            }
        }

        return w;
    }

    ExchangeClient(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void close() {
        closed = true;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}
