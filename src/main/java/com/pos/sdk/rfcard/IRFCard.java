package com.pos.sdk.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the contactless reader.
 */
public interface IRFCard extends IInterface {
    boolean detect() throws RemoteException;

    String getCardType() throws RemoteException;

    byte[] transceive(byte[] data) throws RemoteException;

    void powerOff() throws RemoteException;

    abstract class Stub extends Binder implements IRFCard {
        private static final String DESCRIPTOR = "com.pos.sdk.rfcard.IRFCard";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_detect = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getCardType = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_transceive = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_powerOff = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static IRFCard asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IRFCard) {
                return (IRFCard) iInterface;
            }
            return new IRFCardProxy(binder);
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
                case TRANSACTION_detect: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean _result = detect();
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCardType: {
                    _data.enforceInterface(DESCRIPTOR);
                    String _result = getCardType();
                    _reply.writeNoException();
                    _reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_transceive: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte[] data = _data.createByteArray();
                    byte[] _result = transceive(data);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_powerOff: {
                    _data.enforceInterface(DESCRIPTOR);
                    powerOff();
                    _reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class IRFCardProxy implements IRFCard {
            private final IBinder remote;

            IRFCardProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean detect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_detect, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCardType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCardType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] transceive(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_transceive, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void powerOff() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_powerOff, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
