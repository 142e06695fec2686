/*
 * Chooses which remote connection to use and tells a listener about it. After start, the first
 * onInit builds a switcher, takes its first connection and connects. handleError forgets the saved
 * successful connection, takes the next one from the switcher and connects again. onStart records
 * the current connection's id in ConnectionPreferences. stop clears both flags, so the next start
 * and onInit build a new switcher.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.services.aria.remoteconfig.DefaultRemoteConfig;
import com.sdk.common.services.aria.remoteconfig.RemoteConfigBase;
import com.sdk.common.services.aria.switchers.ConnectionSwitcher;
import com.sdk.common.services.aria.switchers.ConnectionSwitcherFactory;
import com.sdk.common.services.aria.switchers.DefaultSwitcher;
import com.sdk.common.services.aria.switchers.SwitcherFactory;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.common.utils.database.preferences.connecton.ConnectionPreferences;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

import java.util.concurrent.atomic.AtomicBoolean;

public class AriaConnectionManager implements AriaService {

    private static final String TAG = "AriaConnectionManager";

    /**
     * Set once onInit has connected; cleared by stop and when handleError fails.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean started = new AtomicBoolean(false);

    private final DefaultRemoteConfig remoteConfig = new DefaultRemoteConfig();

    /**
     * Receives onConnect, onStart and stop. Every use checks it for null, so with no listener,
     * connecting only goes through the switcher.
     */
    private AriaServiceListener callback = null;

    private ConnectionSwitcher switcher = new DefaultSwitcher();
    private final SwitcherFactory switcherFactory = new ConnectionSwitcherFactory();

    private ConnectionParameters currentConnection = null;

    @Override
    public void setListener(AriaServiceListener remoteServiceCallback) {
        this.callback = remoteServiceCallback;
    }

    @Override
    public void onInit(Context context) throws CommonException {
        // Does nothing before start, and after a first pass until stop or a failed handleError
        // clears initialized, so later calls are no-ops.
        if (!initialized.get() && started.get()) {
            Logger.instance().d(TAG, "init");
            switcher = switcherFactory.createSwitcher(context);
            switcher.init(context);
            currentConnection = switcher.next();
            connect(context);
            initialized.set(true);
        }
    }

    /**
     * A failed onConnect goes to handleError, which calls back here with the next connection. This
     * repeats until a connection succeeds or a step throws.
     */
    private void connect(Context context) throws CommonException {
        try {
            onConnect(context, currentConnection.getAddress(), currentConnection.getAddressType(), currentConnection.getPort(), currentConnection.getProtocol(), currentConnection.getConnectionType());
            if (callback != null) {
                callback.onStart(context);
            }
        } catch (CommonException connectEx) {
            handleError(context, connectEx);
        }
    }

    @Override
    public void start() {
        Logger.instance().d(TAG, "start");
        started.set(true);
    }

    @Override
    public void stop() {
        Logger.instance().d(TAG, "stop");
        initialized.set(false);
        started.set(false);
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

    /**
     * Expects currentConnection to have been set by onInit or handleError. The id is written only
     * when it differs from the saved one, so repeated successes on the same connection cause no
     * write.
     */
    @Override
    public void onStart(Context context) {
        String successId = ConnectionPreferences.getInstance().getSuccessConnectionId(context);
        String currentId = currentConnection.getId();
        if (successId == null || !successId.equals(currentId)) {
            Logger.instance().d(TAG, "onSuccess saveSuccessConnection: " + currentConnection.toString());
            ConnectionPreferences.getInstance().saveSuccessConnectionId(context, currentId);
        }
    }

    @Override
    public void handleError(Context context, CommonException connectEx) throws CommonException {
        try {
            Logger.instance().d(TAG, "onError");
            // Cleared first so a failing connection is not left recorded as the last success.
            ConnectionPreferences.getInstance().saveSuccessConnectionId(context, null);
            currentConnection = switcher.next();
            connect(context);
        } catch (CommonException ed) {
            initialized.set(false);
            throw connectEx;
        }
    }


}
