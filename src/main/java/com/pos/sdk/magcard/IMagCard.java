package com.pos.sdk.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the magnetic stripe reader. A swipe started with startSwipe ends with one
 * call on its listener.
 */
public interface IMagCard extends IInterface {
    void startSwipe(int timeout, boolean readTracks, SwipeListener listener) throws RemoteException;

    void stopSwipe() throws RemoteException;

    abstract class Stub extends Binder implements IMagCard {
        private static final String DESCRIPTOR = "com.pos.sdk.magcard.IMagCard";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_startSwipe = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_stopSwipe = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static IMagCard asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IMagCard) {
                return (IMagCard) iInterface;
            }
            return new IMagCardProxy(binder);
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
                case TRANSACTION_startSwipe: {
                    _data.enforceInterface(DESCRIPTOR);
                    int timeout = _data.readInt();
                    boolean readTracks = _data.readInt() != 0;
                    SwipeListener listener = SwipeListener.SwipeListenerStub.asInterface(_data.readStrongBinder());
                    startSwipe(timeout, readTracks, listener);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopSwipe: {
                    _data.enforceInterface(DESCRIPTOR);
                    stopSwipe();
                    _reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class IMagCardProxy implements IMagCard {
            private final IBinder remote;

            IMagCardProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startSwipe(int timeout, boolean readTracks, SwipeListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(timeout);
                    _data.writeInt(readTracks ? 1 : 0);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startSwipe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopSwipe() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopSwipe, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
