/*
 * Defines the lifecycle of a connection manager: onInit before requests, onStart after a
 * successful one, handleError for each failure, onConnect to point at a new address, and start and
 * stop to run or halt it.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.sdk.common.services.aria.remoteconfig.RemoteConfigBase;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;

public interface AriaService {

    void onInit(final Context context) throws CommonException;

    void onStart(Context context);

    void start();

    void stop();

    void onConnect(final Context context, final String address, final AddressType addressType,
            final String port, final Protocol protocol, final ConnectionType connectionType) throws CommonException;

    /**
     * May rethrow the exception; in AriaRetrofitService that is the only way a failing request
     * leaves its retry loop.
     */
    void handleError(Context context, CommonException exception) throws CommonException;

    void setListener(AriaServiceListener listener);

    RemoteConfigBase getRemoteConfig();

    /**
     * Has the same onInit, onStart, stop and onConnect signatures as the service, except that
     * onStart may also throw CommonException.
     */
    interface AriaServiceListener {

        void onInit(final Context context) throws CommonException;

        void onStart(Context context) throws CommonException;

        void stop();

        void onConnect(final Context context, final String address, final AddressType addressType,
                final String port, final Protocol protocol, final ConnectionType connectionType) throws CommonException;
    }
}
