/*
 * Stand-in for com.dorvovan.face.FaceController, the interface (AIDL) of the terminal's separate
 * face recognition service: init with parameters, detection listener, release, version. The
 * client side only: calls go to the bound service's binder as transactions 1 to 4.
 */
package com.dorvovan.face;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FaceController extends IInterface {
    int init(Bundle params, OnInitListener listener) throws RemoteException;

    int registerDetectListener(OnDetectListener listener) throws RemoteException;

    void release() throws RemoteException;

    String getVersion() throws RemoteException;

    abstract class FaceControllerStub extends Binder implements FaceController {
        static final String DESCRIPTOR = "com.dorvovan.face.FaceController";

        public static FaceController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof FaceController ? (FaceController) local : new Proxy(obj);
        }

        private static final class Proxy implements FaceController {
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
            public int init(Bundle params, OnInitListener listener) throws RemoteException {
                Parcel data = request();
                data.writeBundle(params);
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public int registerDetectListener(OnDetectListener listener) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 1, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public void release() throws RemoteException {
                call(IBinder.FIRST_CALL_TRANSACTION + 2, request()).recycle();
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 3, request());
                String version = reply.readString();
                reply.recycle();
                return version;
            }
        }
    }
}
