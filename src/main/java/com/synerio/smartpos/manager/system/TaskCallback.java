package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 系统任务的监听者（调用方只传递其 binder）
 */
public interface TaskCallback extends IInterface {

    abstract class Stub extends Binder implements TaskCallback {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.ITaskCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static TaskCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof TaskCallback) ? (TaskCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TaskCallback {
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
