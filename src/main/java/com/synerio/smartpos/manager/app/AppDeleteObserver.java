/*
 * Defines a one-call Binder listener that receives a package name, an int and a message string,
 * with a stub for the receiving side and a proxy for the sending side. The receiver extends
 * AppDeleteObserverStub and implements onPackageDeleted. onTransact reads the three fields in the
 * order the proxy writes them and replies with only a no-exception header, since the call returns
 * nothing. AppManager.registerDeleteObserver passes such an observer across as a binder.
 */
package com.synerio.smartpos.manager.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AppDeleteObserver extends IInterface {
    void onPackageDeleted(String pkgName, int flag, String msg) throws RemoteException;

    abstract class AppDeleteObserverStub extends Binder implements AppDeleteObserver {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.app.IAppDeleteObserver";

        /**
         * The proxy's transact and onTransact must both use this code.
         */
        static final int TRANSACTION_onPackageDeleted = 1;

        public AppDeleteObserverStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AppDeleteObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A same-process binder resolves to the local stub, other binders get a proxy, and
                // null gives null.
                return (iin != null && iin instanceof AppDeleteObserver) ? (AppDeleteObserver) iin : new AppDeleteObserverProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String PKG_NAME = DESCRIPTOR;
            if (code != TRANSACTION_onPackageDeleted) {
                switch (code) {
                    case INTERFACE_TRANSACTION:
                        reply.writeString(PKG_NAME);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Rejects a parcel whose leading token is not this descriptor before any field is
                // read.
                data.enforceInterface(PKG_NAME);
                String pkgName = data.readString();
                // The second field is an int sitting between the two strings. It is read into
                // returnCode here and handed to the method as its flag parameter.
                int returnCode = data.readInt();
                String msg = data.readString();
                this.onPackageDeleted(pkgName, returnCode, msg);
                // The reply carries no data beyond this header, but the proxy still waits for it.
                reply.writeNoException();
                return true;
            }
        }

        private static class AppDeleteObserverProxy implements AppDeleteObserver {
            private IBinder mRemote;

            AppDeleteObserverProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return AppDeleteObserverStub.DESCRIPTOR;
            }

            public void onPackageDeleted(String pkgName, int flag, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(AppDeleteObserverStub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeInt(flag);
                    _data.writeString(msg);
                    // The call is synchronous and returns once the receiver's onPackageDeleted has
                    // finished. readException then rethrows anything the receiver recorded.
                    this.mRemote.transact(AppDeleteObserverStub.TRANSACTION_onPackageDeleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
