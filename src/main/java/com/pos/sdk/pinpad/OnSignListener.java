/*
 * Binder callback interface that carries a signature result or a failure code from one process to
 * another. Stub is the receiving side: its onTransact unpacks each incoming Parcel by transaction
 * code and calls the implementation's onSign or onFailure. asInterface gives callers the Stub
 * object itself when it lives in the same process, and otherwise a Proxy2 that packs each call
 * into a Parcel and sends it through the IBinder. Both sides must write and read fields in the
 * same order: interface token, then arguments, and on reply an exception marker.
 */
package com.pos.sdk.pinpad;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 监听获取签名结果
 */
public interface OnSignListener extends IInterface {

    /**
     * 获得结果
     *
     * @param signature 签名校验串
     * @param wpg       签名bitmap，可能为{@code null}
     */
    void onSign(String signature, Bitmap wpg) throws RemoteException;

    /**
     * 获取失败，返回失败原因
     *
     * @param reason 失败原因
     */
    void onFailure(int reason) throws RemoteException;

    abstract class Stub extends Binder implements OnSignListener {
        /**
         * Written as the interface token by the proxy and checked by enforceInterface on the stub,
         * so both sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.pinpad.IOnSignListener";
        /**
         * Transaction codes pick the method in onTransact and must match between proxy and stub.
         */
        static final int TRANSACTION_onSign = 1;
        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when caller and stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static OnSignListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder is a local Stub, so calls go straight to it with
            // no Parcel packing.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof OnSignListener) {
                return (OnSignListener) iin;
            }
            return new OnSignListener.Stub.Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without running enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSign:
                    data.enforceInterface(DESCRIPTOR);
                    String signature = data.readString();
                    Bitmap wpg;
                    // The proxy writes 1 before a bitmap and 0 for null, so a 0 here gives onSign
                    // a null bitmap.
                    if (0 != data.readInt()) {
                        wpg = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        wpg = null;
                    }
                    this.onSign(signature, wpg);
                    // Puts the no-exception marker in the reply that the proxy's readException
                    // consumes.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    this.onFailure(errorCode);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements OnSignListener {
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
            public void onSign(String signature, Bitmap wpg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(signature);
                    // Presence flag first, then the bitmap's own data, matching the read order in
                    // onTransact.
                    if (null != wpg) {
                        _data.writeInt(1);
                        wpg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call that blocks until the stub has written
                    // its reply.
                    remote.transact(TRANSACTION_onSign, _data, _reply, 0);
                    // Rethrows on this side any exception the stub recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both Parcels are returned to the pool even if transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reason);
                    remote.transact(TRANSACTION_onFailure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
