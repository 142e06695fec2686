package com.pos.sdk.serialport;

import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the terminal's serial port.
 */
public interface ISerialPort extends IInterface {
    boolean open(int baudRate, Bundle params) throws RemoteException;

    boolean close() throws RemoteException;

    boolean write(byte[] data) throws RemoteException;

    byte[] read(int length, int timeout) throws RemoteException;

    abstract class SerialPortStub extends Binder implements ISerialPort {
        private static final String DESCRIPTOR = "com.pos.sdk.serialport.ISerialPort";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_write = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_read = IBinder.FIRST_CALL_TRANSACTION + 3;

        public SerialPortStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static ISerialPort asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof ISerialPort) {
                return (ISerialPort) iInterface;
            }
            return new ISerialPortProxy(binder);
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
                case TRANSACTION_open: {
                    _data.enforceInterface(DESCRIPTOR);
                    int baudRate = _data.readInt();
                    Bundle params = _data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_data) : null;
                    boolean _result = open(baudRate, params);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_close: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean _result = close();
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_write: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte[] data = _data.createByteArray();
                    boolean _result = write(data);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_read: {
                    _data.enforceInterface(DESCRIPTOR);
                    int length = _data.readInt();
                    int timeout = _data.readInt();
                    byte[] _result = read(length, timeout);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class ISerialPortProxy implements ISerialPort {
            private final IBinder remote;

            ISerialPortProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean open(int baudRate, Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(baudRate);
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_open, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean write(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_write, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] read(int length, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(length);
                    _data.writeInt(timeout);
                    remote.transact(TRANSACTION_read, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
