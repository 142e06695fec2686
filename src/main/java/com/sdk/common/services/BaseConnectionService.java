/*
 * Base for services that reach a configured remote endpoint. Subclasses supply the address, port,
 * protocol and URL lookups, and implement initialize, reset and configure. ensureInitialized lets
 * initialize succeed once, while reconnect resets, reconfigures and initializes again. Both hold
 * the same lock, so the two never interleave.
 */
package com.sdk.common.services;

import android.content.Context;

import com.google.gson.Gson;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import terminal.errors.TerminalException;

public abstract class BaseConnectionService {

    public static String buildUrl(String url, String port, Protocol protocol) {
        if (url != null && !url.isEmpty() && protocol != null) {
            if (port != null && !port.isEmpty()) {
                return String.format("%1$s://%2$s:%3$s", protocol.value(), url, port);
            } else {
                return String.format("%1$s://%2$s", protocol.value(), url);
            }
        } else {
            return "";
        }
    }

    protected final String className = getClass().getCanonicalName();
    /**
     * Shared by ensureInitialized and reconnect so an initialization and a reconnect cannot run at
     * once.
     */
    protected final Object lock = new Object();
    protected long startTime;
    protected long elapsedTime;
    /**
     * Seconds; set by each service for its connections.
     */
    protected long connectTimeout;
    protected long readTimeout;
    protected boolean initialized = false;

    protected abstract void reset();

    protected abstract void configure(Context context, String address, AddressType addressType, String port, Protocol protocol);

    public abstract String getAddress(Context context);

    public abstract String getPort(Context context);

    public abstract AddressType getAddressType(Context context);

    public abstract String getPathPrefix(Context context);

    public abstract Protocol getProtocol(Context context);

    protected abstract Gson createGson();

    protected abstract void initialize(Context context) throws TerminalException;

    public abstract String getBaseUrl(Context context);

    protected abstract String resolveUrl(Context context, String key, String defaultValue);

    protected abstract String resolvePath(Context context, String key);

    /**
     * initialized is set only after initialize returns, so if it throws the flag stays false and
     * the next call tries again.
     */
    public void ensureInitialized(Context context) throws TerminalException {
        synchronized (lock) {
            if (!initialized) {
                initialize(context);
                initialized = true;
            }
        }
    }

    /**
     * Runs initialize unconditionally and leaves the initialized flag as it is.
     */
    public void reconnect(Context context, String address, AddressType addressType, String port, Protocol protocol) throws TerminalException {
        synchronized (lock) {
            reset();
            configure(context, address, addressType, port, protocol);
            initialize(context);
        }
    }

    public interface Cancellable {
        boolean cancelled();
    }


}
