package com.dorvafen.yapi.device.reader.mag;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The magnetic stripe reader of the device.
 */
public interface IMagCardReader extends IInterface {
    void enableTrackCheck(boolean enable) throws RemoteException;

    void searchCard(OnSearchMagCardListener listener, int timeout, Bundle param) throws RemoteException;

    void stopSearch() throws RemoteException;

    abstract class MagCardReaderStub extends Binder implements IMagCardReader {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.reader.mag.IMagCardReader";

        static final int TRANSACTION_enableTrackCheck = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_searchCard = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopSearch = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public MagCardReaderStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives back its own object; any other is wrapped in a proxy.
         */
        public static IMagCardReader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMagCardReader) {
                return (IMagCardReader) iin;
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
                case TRANSACTION_enableTrackCheck: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    this.enableTrackCheck(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_searchCard: {
                    data.enforceInterface(DESCRIPTOR);
                    OnSearchMagCardListener _arg0 = OnSearchMagCardListener.Stub.asInterface(data.readStrongBinder());
                    int _arg1 = data.readInt();
                    Bundle _arg2 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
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
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMagCardReader {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void enableTrackCheck(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    remote.transact(TRANSACTION_enableTrackCheck, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void searchCard(OnSearchMagCardListener listener, int timeout, Bundle param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeInt(timeout);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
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
        }
    }
}
