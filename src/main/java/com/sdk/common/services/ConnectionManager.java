/*
 * Implements AriaService by forwarding onInit, stop and onConnect to the one registered listener,
 * doing nothing while no listener is set. onStart, start and handleError have empty bodies, so
 * those events go nowhere.
 */
package com.sdk.common.services;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.sdk.common.services.aria.AriaService;
import com.sdk.common.services.aria.remoteconfig.RemoteConfigBase;
import com.sdk.common.services.aria.remoteconfig.SecondaryRemoteConfig;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;

public class ConnectionManager implements AriaService {

    /**
     * Created with the instance and returned by every getRemoteConfig call, so all callers read
     * and update this one configuration.
     */
    private final SecondaryRemoteConfig remoteConfig = new SecondaryRemoteConfig();

    private AriaServiceListener callback = null;

    @Override
    public void setListener(AriaServiceListener remoteServiceCallback) {
        // Only one listener is held, so a later call replaces the earlier one; RemoteServiceClient
        // registers its own listener from its constructor.
        this.callback = remoteServiceCallback;
    }

    @Override
    public void onInit(Context context) throws CommonException {
        if (callback != null) {
            callback.onInit(context);
        }
    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        if (callback != null) {
            callback.stop();
        }
    }

    @Override
    public void onConnect(Context context, String ip, AddressType addressType, String port, Protocol protocol, ConnectionType connectType) throws CommonException {
        if (callback != null) {
            callback.onConnect(context, ip, addressType, port, protocol, connectType);
        }
    }

    @Override
    public void handleError(Context context, CommonException e) throws CommonException {

    }

    @Override
    public RemoteConfigBase getRemoteConfig() {
        return remoteConfig;
    }
}
