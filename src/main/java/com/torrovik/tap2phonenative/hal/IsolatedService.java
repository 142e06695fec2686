package com.torrovik.tap2phonenative.hal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Isolated-process service of the Tap2Phone HAL, bound by the app's ServiceBinder. It answers
 * isRunning with the native bridge's readiness.
 */
public class IsolatedService extends Service {

    private final IsolatedService2.IsolatedServiceStub binder = new IsolatedService2.IsolatedServiceStub() {
        @Override
        public boolean isRunning() {
            return new NativeBridge().isReady();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
