package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * 电话网络状态的监听者（调用方只传递其 binder）
 */
public interface TeleListener extends IInterface {

    void onTeleInfoUpdated(Map map) throws RemoteException;

    void onTeleRecordUpdated(Map map) throws RemoteException;

    void onTeleEventCode(int errCode, String errString) throws RemoteException;

    abstract class Stub extends Binder implements TeleListener {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.ITeleListener";

        static final int TRANSACTION_onTeleInfoUpdated = 1;

        static final int TRANSACTION_onTeleRecordUpdated = 2;

        static final int TRANSACTION_onTeleEventCode = 3;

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

        /** The service calls back through here; the maps arrive as written by Parcel.writeMap. */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onTeleInfoUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    onTeleInfoUpdated(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onTeleRecordUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    onTeleRecordUpdated(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onTeleEventCode:
                    data.enforceInterface(DESCRIPTOR);
                    int errCode = data.readInt();
                    onTeleEventCode(errCode, data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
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

            @Override
            public void onTeleInfoUpdated(Map map) throws RemoteException {
                sendMap(TRANSACTION_onTeleInfoUpdated, map);
            }

            @Override
            public void onTeleRecordUpdated(Map map) throws RemoteException {
                sendMap(TRANSACTION_onTeleRecordUpdated, map);
            }

            @Override
            public void onTeleEventCode(int errCode, String errString) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    data.writeString(errString);
                    remote.transact(TRANSACTION_onTeleEventCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void sendMap(int code, Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(map);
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
