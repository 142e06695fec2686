package com.sdk.common.logics.common.globalmanager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torrovik.tap2phonenative.hal.IsolatedService2;
import com.torrovik.utils.logger.Logger;

/**
 * Handles the lifecycle of the HAL (IsolatedService2) service connection.
 * Tracks connection state and provides access to the service interface.
 */
public class HalServiceConnection implements ServiceConnection {

    // Logging tag
    private static final String TAG = "d";

    // Reference to the connected service
    private IsolatedService2 service;

    // Connection state
    private Boolean connected = false;

    /**
     * Called when the service is successfully connected.
     *
     * @param name    - component name of the service
     * @param service - the IBinder instance for communication
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface wraps the raw binder so the service can be called through the
        // IsolatedService2 interface.
        this.service = IsolatedService2.IsolatedServiceStub.asInterface(service);
        this.connected = true;
        Logger.instance().d(TAG, "onServiceConnected");
    }

    /**
     * Called when the service is disconnected.
     *
     * @param name - component name of the service
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The service reference is kept after disconnect, so callers must use isConnected rather
        // than a null check on getService. With BIND_AUTO_CREATE, onServiceConnected may run again
        // after a reconnect.
        this.connected = false;
        Logger.instance().d(TAG, "onServiceDisconnected");
    }

    /**
     * @return - current service instance
     */
    public IsolatedService2 getService() {
        return service;
    }

    /**
     * @return - connection state
     */
    public Boolean isConnected() {
        // Boxed but never null here: it starts false and is only set to true or false.
        return connected;
    }
}
