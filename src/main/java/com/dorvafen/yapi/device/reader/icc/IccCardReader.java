package com.dorvafen.yapi.device.reader.icc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A chip card slot of the device (contact or contactless): searches a card of the given types.
 */
public interface IccCardReader extends IInterface {
    void searchCard(OnSearchIccCardListener listener, int timeout, String[] cardTypes) throws RemoteException;

    void stopSearch() throws RemoteException;

    boolean isCardExists() throws RemoteException;

    abstract class IccCardReaderStub extends Binder implements IccCardReader {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.reader.icc.IccCardReader";

        static final int TRANSACTION_searchCard = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopSearch = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isCardExists = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public IccCardReaderStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives back its own object; any other is wrapped in a proxy.
         */
        public static IccCardReader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IccCardReader) {
                return (IccCardReader) iin;
            }
            return new Proxy(obj);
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
                case TRANSACTION_searchCard: {
                    data.enforceInterface(DESCRIPTOR);
                    OnSearchIccCardListener _arg0 = OnSearchIccCardListener.Stub.asInterface(data.readStrongBinder());
                    int _arg1 = data.readInt();
                    String[] _arg2 = data.createStringArray();
                    this.searchCard(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopSearch: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopSearch();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isCardExists: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isCardExists();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IccCardReader {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void searchCard(OnSearchIccCardListener listener, int timeout, String[] cardTypes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeInt(timeout);
                    _data.writeStringArray(cardTypes);
                    remote.transact(TRANSACTION_searchCard, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopSearch() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopSearch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCardExists() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isCardExists, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
