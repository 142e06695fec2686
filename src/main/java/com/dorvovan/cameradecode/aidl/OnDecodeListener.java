/*
 * Defines a callback that a decoding process can invoke across a Binder boundary with an int type
 * plus either a result string, a text and tag pair, or a tag and raw bytes. The receiving side
 * subclasses the abstract stub, whose onTransact unpacks each incoming Parcel and calls the
 * matching method. The sending side gets a listener from asInterface, which returns either the
 * in-process stub itself or a proxy that packs the arguments and transacts. Proxy and stub must
 * agree on transaction codes and on argument order.
 */
package com.dorvovan.cameradecode.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnDecodeListener extends IInterface {
    public abstract void onResult(int type,String result) throws RemoteException;
    public abstract void onText(int type,String text,String tag) throws RemoteException;
    public abstract void onData(int type,String tag, byte[] data) throws RemoteException;

    public abstract static class OnDecodeListenerStub extends Binder implements OnDecodeListener {
        private static final String DESCRIPTOR = "com.dorvovan.cameradecode.aidl.OnDecodeListener";
        /**
         * Codes are numbered consecutively from FIRST_CALL_TRANSACTION, and both the proxy and
         * onTransact use these same values, so renumbering one side alone would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onText = IBinder.FIRST_CALL_TRANSACTION+1;
        static final int TRANSACTION_onData = IBinder.FIRST_CALL_TRANSACTION+2;

        public OnDecodeListenerStub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when caller and listener share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static OnDecodeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so calls go
            // straight to the object without parceling; otherwise a proxy wraps the remote binder.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof OnDecodeListener) {
                return (OnDecodeListener) iin;
            }
            return new OnDecodeListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onResult: {
                    // Rejects parcels whose leading interface token does not match DESCRIPTOR,
                    // which each proxy method writes first.
                    data.enforceInterface(descriptor);
                    // Arguments are read in the exact order the proxy wrote them: the int type
                    // first, then the string.
                    this.onResult(data.readInt(),data.readString());
                    // Writing no exception marks success, so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onText: {
                    data.enforceInterface(descriptor);
                    this.onText(data.readInt(),data.readString(),data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onData: {
                    data.enforceInterface(descriptor);
                    // createByteArray reads the length-prefixed array written by writeByteArray in
                    // the proxy's onData.
                    this.onData(data.readInt(),data.readString(),data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Runs in the calling process and turns each method call into a transaction on the remote
         * binder.
         */
        private static class OnDecodeListenerProxy implements OnDecodeListener {
            private IBinder remote;

            OnDecodeListenerProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(int type,String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(result);
                    // Flags of 0 make this a synchronous call, so the thread blocks until the
                    // listener's onTransact has run and filled reply.
                    this.remote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Rethrows any exception the remote side recorded in reply in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Both parcels come from a shared pool via obtain, so they are recycled in
                    // finally even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onText(int type,String text,String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(text);
                    data.writeString(tag);
                    this.remote.transact(TRANSACTION_onText, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onData(int type,String tag, byte[] data) throws RemoteException{
                // The outgoing parcel is named _data because the parameter data already holds the
                // byte payload.
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(tag);
                    _data.writeByteArray(data);
                    this.remote.transact(TRANSACTION_onData, _data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
