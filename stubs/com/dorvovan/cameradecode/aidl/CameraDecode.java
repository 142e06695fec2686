/*
 * Stand-in for com.dorvovan.cameradecode.aidl.CameraDecode, the interface (AIDL) of the terminal's
 * separate camera barcode decoding service: scan settings, start with a timeout and a result
 * listener, stop. The client side only: calls go to the bound service's binder as transactions
 * 1 to 3.
 */
package com.dorvovan.cameradecode.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CameraDecode extends IInterface {
    void setConfig(Bundle config) throws RemoteException;

    int startScan(int timeout, OnDecodeListener listener) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements CameraDecode {
        static final String DESCRIPTOR = "com.dorvovan.cameradecode.aidl.CameraDecode";

        public static CameraDecode asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof CameraDecode ? (CameraDecode) local : new Proxy(obj);
        }

        private static final class Proxy implements CameraDecode {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void setConfig(Bundle config) throws RemoteException {
                Parcel data = request();
                data.writeBundle(config);
                call(IBinder.FIRST_CALL_TRANSACTION, data).recycle();
            }

            @Override
            public int startScan(int timeout, OnDecodeListener listener) throws RemoteException {
                Parcel data = request();
                data.writeInt(timeout);
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 1, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public void stopScan() throws RemoteException {
                call(IBinder.FIRST_CALL_TRANSACTION + 2, request()).recycle();
            }
        }
    }
}
