package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 电话网络状态的监听者（调用方只传递其 binder）
 */
public interface TeleListener extends IInterface {

    abstract class Stub extends Binder implements TeleListener {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.ITeleListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static TeleListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof TeleListener) ? (TeleListener) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TeleListener {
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
