package com.pos.sdk.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of one swipe window: exactly one of these methods ends it.
 */
public interface SwipeListener extends IInterface {
    void onSwipeCardSuccess(MagCardData data) throws RemoteException;

    void onSwipeCardFail() throws RemoteException;

    void onSwipeCardTimeout() throws RemoteException;

    void onSwipeCardException(int code) throws RemoteException;

    void onCancelSwipeCard() throws RemoteException;

    abstract class SwipeListenerStub extends Binder implements SwipeListener {
        private static final String DESCRIPTOR = "com.pos.sdk.magcard.ISwipeListener";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_onSwipeCardSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onSwipeCardFail = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSwipeCardTimeout = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSwipeCardException = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCancelSwipeCard = IBinder.FIRST_CALL_TRANSACTION + 4;

        public SwipeListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static SwipeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof SwipeListener) {
                return (SwipeListener) iInterface;
            }
            return new SwipeListenerProxy(binder);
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
                case TRANSACTION_onSwipeCardSuccess: {
                    _data.enforceInterface(DESCRIPTOR);
                    MagCardData data = _data.readInt() != 0 ? MagCardData.CREATOR.createFromParcel(_data) : null;
                    onSwipeCardSuccess(data);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeCardFail: {
                    _data.enforceInterface(DESCRIPTOR);
                    onSwipeCardFail();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeCardTimeout: {
                    _data.enforceInterface(DESCRIPTOR);
                    onSwipeCardTimeout();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeCardException: {
                    _data.enforceInterface(DESCRIPTOR);
                    int code = _data.readInt();
                    onSwipeCardException(code);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancelSwipeCard: {
                    _data.enforceInterface(DESCRIPTOR);
                    onCancelSwipeCard();
                    _reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class SwipeListenerProxy implements SwipeListener {
            private final IBinder remote;

            SwipeListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSwipeCardSuccess(MagCardData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onSwipeCardSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSwipeCardFail() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onSwipeCardFail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSwipeCardTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onSwipeCardTimeout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSwipeCardException(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    remote.transact(TRANSACTION_onSwipeCardException, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancelSwipeCard() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onCancelSwipeCard, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
