package com.pos.sdk.emv;

import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the kernel's card search.
 */
public interface CheckCardListener extends IInterface {
    void onCardFound(Bundle request) throws RemoteException;

    void onTimeout() throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int errorCode, String error) throws RemoteException;

    abstract class CheckCardListenerStub extends Binder implements CheckCardListener {
        private static final String DESCRIPTOR = "com.pos.sdk.emv.ICheckCardListener";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_onCardFound = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onTimeout = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;

        public CheckCardListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static CheckCardListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof CheckCardListener) {
                return (CheckCardListener) iInterface;
            }
            return new CheckCardListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int _code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            switch (_code) {
                case INTERFACE_TRANSACTION:
                    _reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCardFound: {
                    _data.enforceInterface(DESCRIPTOR);
                    Bundle request = _data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_data) : null;
                    onCardFound(request);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTimeout: {
                    _data.enforceInterface(DESCRIPTOR);
                    onTimeout();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    _data.enforceInterface(DESCRIPTOR);
                    onCancel();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    _data.enforceInterface(DESCRIPTOR);
                    int errorCode = _data.readInt();
                    String error = _data.readString();
                    onError(errorCode, error);
                    _reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class CheckCardListenerProxy implements CheckCardListener {
            private final IBinder remote;

            CheckCardListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCardFound(Bundle request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onCardFound, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onTimeout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeString(error);
                    remote.transact(TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
