package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 网络与卡槽接口（系统服务的网络服务）
 */
public interface Network2 extends IInterface {

    void setMobileDataEnabled(boolean enabled) throws RemoteException;

    void setDataRoamingEnabled(boolean enabled) throws RemoteException;

    abstract class NetworkStub extends Binder implements Network2 {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.INetwork2";

        static final int TRANSACTION_setMobileDataEnabled = 1;

        static final int TRANSACTION_setDataRoamingEnabled = 2;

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

            @Override
            public void setMobileDataEnabled(boolean enabled) throws RemoteException {
                sendFlag(TRANSACTION_setMobileDataEnabled, enabled);
            }

            @Override
            public void setDataRoamingEnabled(boolean enabled) throws RemoteException {
                sendFlag(TRANSACTION_setDataRoamingEnabled, enabled);
            }

            private void sendFlag(int code, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flag ? 1 : 0);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
