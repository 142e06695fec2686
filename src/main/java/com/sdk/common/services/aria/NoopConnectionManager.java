/*
 * AriaService that does no connection selection of its own. onInit, onConnect and stop are passed
 * to the listener when one is set, while start, onStart and handleError do nothing. Unlike
 * AriaConnectionManager, onInit needs no prior start, and handleError neither switches connections
 * nor rethrows. getRemoteConfig returns a FallbackRemoteConfig.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.sdk.common.services.aria.remoteconfig.FallbackRemoteConfig;
import com.sdk.common.services.aria.remoteconfig.RemoteConfigBase;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;

public class NoopConnectionManager implements AriaService {

    private final FallbackRemoteConfig remoteConfig = new FallbackRemoteConfig();

    /**
     * Set by setListener. Until then it is null and every forwarding method does nothing.
     */
    private AriaServiceListener callback = null;

    public NoopConnectionManager() {
    }

    @Override
    public void setListener(AriaServiceListener remoteServiceCallback) {
        this.callback = remoteServiceCallback;
    }

    @Override
    public void onInit(Context context) throws CommonException {
        if (callback != null) {
            callback.onInit(context);
        }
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
    public void onConnect(Context context, String address, AddressType addressType, String port, Protocol protocol, ConnectionType connectType) throws CommonException {
        if (callback != null) {
            callback.onConnect(context, address, addressType, port, protocol, connectType);
        }
    }

    @Override
    public RemoteConfigBase getRemoteConfig() {
        return remoteConfig;
    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void handleError(Context context, CommonException connectEx) throws CommonException {

    }


}
