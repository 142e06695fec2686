/*
 * Defines a one-call Binder listener for install results, carrying a package name, an int return
 * code and a message string. The receiver extends AppInstallObserverStub and implements
 * onInstallFinished, and onTransact decodes each call. AppInstallObserverProxy encodes the same
 * three fields for a remote binder. AppManager's two register methods pass these observers across
 * as binders, and AppManager's stub turns them back into objects with asInterface.
 */
package com.synerio.smartpos.manager.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AppInstallObserver extends IInterface {
    void onInstallFinished(String pkgName, int returnCode, String msg) throws RemoteException;

    abstract class AppInstallObserverStub extends Binder implements AppInstallObserver {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.app.IAppInstallObserver";

        /**
         * The proxy's transact and onTransact must both use this code.
         */
        static final int TRANSACTION_onInstallFinished = 1;

        public AppInstallObserverStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AppInstallObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A binder from this process returns the stub itself, so calls run directly
                // without parcels. Otherwise a proxy is created, and a null binder gives null.
                return (iin != null && iin instanceof AppInstallObserver) ? (AppInstallObserver) iin : new AppInstallObserverProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String PKG_NAME = DESCRIPTOR;
            if (code != TRANSACTION_onInstallFinished) {
                switch (code) {
                    case INTERFACE_TRANSACTION:
                        reply.writeString(PKG_NAME);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Throws unless the caller's token equals this descriptor, which the proxy writes
                // first.
                data.enforceInterface(PKG_NAME);
                String pkgName = data.readString();
                int returnCode = data.readInt();
                // String, int, string is the order the proxy writes them, and reading in any other
                // order would misparse the parcel.
                String msg = data.readString();
                this.onInstallFinished(pkgName, returnCode, msg);
                // Sent even though nothing is returned, so the proxy's readException sees a clean
                // header.
                reply.writeNoException();
                return true;
            }
        }

        private static class AppInstallObserverProxy implements AppInstallObserver {
            private IBinder mRemote;

            AppInstallObserverProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return AppInstallObserverStub.DESCRIPTOR;
            }

            public void onInstallFinished(String pkgName, int returnCode, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(AppInstallObserverStub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeInt(returnCode);
                    _data.writeString(msg);
                    // With flags 0 the call blocks until onInstallFinished has run on the
                    // receiving side.
                    this.mRemote.transact(AppInstallObserverStub.TRANSACTION_onInstallFinished, _data, _reply, 0);
                    // Rethrows an exception recorded by the receiver, if any.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
