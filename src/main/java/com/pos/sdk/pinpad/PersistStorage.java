/*
 * Binder interface for writing a byte array to, and reading one back from, storage kept by another
 * process. Stub receives calls: onTransact reads the arguments for store or load from the Parcel,
 * calls the implementation, then writes a no-exception marker followed by the return value.
 * asInterface returns the local Stub when caller and stub share a process, or else a Proxy2 that
 * writes the same fields in the same order, sends them and reads the reply. The reserved argument
 * is passed through unchanged on both sides.
 */
package com.pos.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 持久化存储接口
 */
public interface PersistStorage extends IInterface {

    /**
     * @param reserved 保留字段
     * @param data     需要写入的内容
     * @return 远端返回的结果
     */
    int store(int reserved, byte[] data) throws RemoteException;

    /**
     * @param reserved      保留字段
     * @param expectLength  需要读取的长度
     * @return 读取的内容
     */
    byte[] load(int reserved, int expectLength) throws RemoteException;

    abstract class Stub extends Binder implements PersistStorage {
        /**
         * Must be identical on proxy and stub, since enforceInterface rejects a token that
         * differs.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.pinpad.IPersistStorage";
        static final int TRANSACTION_store = 1;
        static final int TRANSACTION_load = 2;

        public Stub() {
            // Lets queryLocalInterface in asInterface return this object for callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PersistStorage asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local Stub is used directly; only a remote binder is wrapped in Proxy2.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof PersistStorage) {
                return (PersistStorage) iin;
            }
            return new PersistStorage.Stub.Proxy2(obj);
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
                case TRANSACTION_store:
                    data.enforceInterface(DESCRIPTOR);
                    int store_reserved = data.readInt();
                    // createByteArray reads the length-prefixed array that writeByteArray
                    // produced, and yields null when a null array was sent.
                    byte[] store_data = data.createByteArray();
                    int written = this.store(store_reserved, store_data);
                    reply.writeNoException();
                    // The result follows the exception marker, and the proxy reads them in that
                    // same order.
                    reply.writeInt(written);
                    return true;
                case TRANSACTION_load:
                    data.enforceInterface(DESCRIPTOR);
                    int load_reserved = data.readInt();
                    int expectLength = data.readInt();
                    byte[] result = this.load(load_reserved, expectLength);
                    reply.writeNoException();
                    // A null result from load is written as a null array and reaches the caller as
                    // null.
                    reply.writeByteArray(result);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements PersistStorage {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int store(int reserved, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reserved);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_store, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has confirmed the stub raised nothing.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] load(int reserved, int expectLength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reserved);
                    _data.writeInt(expectLength);
                    // Blocks until the stub has written the exception marker and array.
                    remote.transact(TRANSACTION_load, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    // Recycled in finally so that a failed transact still releases both Parcels.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
