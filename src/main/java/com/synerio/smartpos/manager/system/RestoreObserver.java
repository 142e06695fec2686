package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 恢复结果的观察者（调用方只传递其 binder）
 */
public interface RestoreObserver extends IInterface {

    abstract class RestoreObserverStub extends Binder implements RestoreObserver {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.IRestoreObserver";

        public RestoreObserverStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RestoreObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof RestoreObserver) ? (RestoreObserver) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements RestoreObserver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
