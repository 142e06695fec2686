package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 网络与卡槽接口（系统服务的网络服务）
 */
public interface Network2 extends IInterface {

    abstract class NetworkStub extends Binder implements Network2 {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.INetwork2";

        public NetworkStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static Network2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof Network2) ? (Network2) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements Network2 {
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
