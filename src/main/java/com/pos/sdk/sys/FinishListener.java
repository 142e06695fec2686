package com.pos.sdk.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback toward the app for the end of an install or delete: onFinish when it is done, onError
 * with a code and message when it failed.
 */
public interface FinishListener extends IInterface {
    void onFinish() throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    abstract class FinishListenerStub extends Binder implements FinishListener {
        private static final String DESCRIPTOR = "com.pos.sdk.sys.FinishListener";
        static final int TRANSACTION_onFinish = 1;
        static final int TRANSACTION_onError = 2;

        public FinishListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static FinishListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return iInterface instanceof FinishListener
                    ? (FinishListener) iInterface
                    : new FinishListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    onError(errorCode, data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class FinishListenerProxy implements FinishListener {
            private final IBinder mRemote;

            FinishListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onFinish, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
