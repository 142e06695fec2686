package com.sdk.common.logics.common.globalmanager;

import android.content.Context;
import android.content.Intent;

import com.torrovik.tap2phonenative.hal.IsolatedService;
import com.torrovik.utils.logger.Logger;

/**
 * Singleton class responsible for binding to {@link IsolatedService}.
 * <p>
 * Provides access to the service connection.
 */
public class ServiceBinder {

    // Logging tag
    private static final String TAG = "b";

    // Singleton instance
    private static ServiceBinder instance;

    // Service connection instance
    private HalServiceConnection connection = new HalServiceConnection();

    /**
     * @return - singleton instance of ServiceBinder
     */
    public static ServiceBinder getInstance() {
        // Created on first call and kept for the life of the process.
        if (instance == null) {
            instance = new ServiceBinder();
        }
        return instance;
    }

    /**
     * Bind to {@link IsolatedService}.
     *
     * @param context - application context
     */
    public void bindService(Context context) {
        Logger.instance().d(TAG, "Bind IsolatedService");
        // BIND_AUTO_CREATE starts the service if needed; connection state arrives later through
        // HalServiceConnection, so right after this call it may not yet be connected.
        context.bindService(
                new Intent(context, IsolatedService.class),
                connection,
                Context.BIND_AUTO_CREATE
        );
    }

    /**
     * @return - active {@link HalServiceConnection} instance
     */
    public HalServiceConnection getConnection() {
        // Always the same object; check isConnected before using its service.
        return connection;
    }
}
