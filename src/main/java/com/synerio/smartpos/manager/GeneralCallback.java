/*
 * Defines a Binder callback with one call, onData, which takes a byte array and returns an int,
 * together with the two halves that carry it between processes. The receiver extends
 * GeneralCallbackStub and implements onData, and onTransact unpacks each incoming call and writes
 * the int back. GeneralCallbackProxy wraps a remote IBinder and packs the same fields in the same
 * order. Both sides must therefore agree on the descriptor, the transaction code and the field
 * order.
 */
package com.synerio.smartpos.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GeneralCallback extends IInterface {

    int onData(byte[] extras) throws RemoteException;

    abstract class GeneralCallbackStub extends Binder implements GeneralCallback {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.IGeneralCallback";
        /**
         * The proxy sends this code and onTransact matches it, so changing it on only one side
         * breaks the call.
         */
        static final int TRANSACTION_onData = 1;

        public GeneralCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static GeneralCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // queryLocalInterface returns the stub itself when the binder lives in this
                // process, and calls then skip marshalling; any other binder is wrapped in a
                // proxy.
                return (iin != null && iin instanceof GeneralCallback) ? (GeneralCallback) iin : new GeneralCallback.GeneralCallbackStub.GeneralCallbackProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String PKG_NAME = DESCRIPTOR;
            if (code != TRANSACTION_onData) {
                switch (code) {
                    case INTERFACE_TRANSACTION:
                        reply.writeString(PKG_NAME);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Throws SecurityException unless the parcel starts with the same descriptor
                // token, which the proxy writes with writeInterfaceToken.
                data.enforceInterface(PKG_NAME);
                byte[] extras = data.createByteArray();
                int ret = this.onData(extras);
                reply.writeNoException();
                reply.writeInt(ret);
                return true;
            }
        }

        private static class GeneralCallbackProxy implements GeneralCallback {
            private IBinder mRemote;

            GeneralCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return GeneralCallbackStub.DESCRIPTOR;
            }

            public int onData(byte[] extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int ret;
                try {
                    _data.writeInterfaceToken(GeneralCallbackStub.DESCRIPTOR);
                    _data.writeByteArray(extras);
                    // Flags 0 makes the call synchronous, so transact blocks until the receiver
                    // has run onData and filled the reply.
                    this.mRemote.transact(GeneralCallbackStub.TRANSACTION_onData, _data, _reply, 0);
                    // Rethrows any exception the receiver recorded in place of the no-exception
                    // header, before the int result is read.
                    _reply.readException();
                    int result = _reply.readInt();
                    ret = result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return ret;
            }
        }
    }
}
