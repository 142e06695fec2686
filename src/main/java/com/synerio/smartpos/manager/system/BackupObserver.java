package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 备份白名单登记后由系统服务回调的观察者（调用方只传递其 binder）
 */
public interface BackupObserver extends IInterface {

    abstract class BackupObserverStub extends Binder implements BackupObserver {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.IBackupObserver";

        public BackupObserverStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static BackupObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof BackupObserver) ? (BackupObserver) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements BackupObserver {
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
