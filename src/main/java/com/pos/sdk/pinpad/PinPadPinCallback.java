/*
 * Defines the callbacks a PIN entry session reports through: a prompt with a wait time, a cancel,
 * success with response bytes, and an error with a code and message. The nested stub turns
 * incoming Binder transactions into calls on an implementation, while the proxy turns calls into
 * transactions sent to a remote binder. Both use the same descriptor and transaction codes, and
 * each proxy method writes its arguments in the order the matching stub case reads them.
 * asInterface returns the local object when the binder lives in this process, and wraps it in a
 * proxy otherwise.
 */
package com.pos.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PinPadPinCallback extends IInterface{


    public void onReadingPin(int waitInSeconds, String prompt) throws RemoteException;

    public void onReadPinCancel() throws RemoteException;

    public void onReadPinSuccess(byte[] response) throws RemoteException;

    public void onError(int code, String message) throws RemoteException;

    /**
     * Subclasses supply the four callbacks, and this base class handles unmarshalling the incoming
     * Binder calls.
     */
    static abstract class  PinPadPinCallbackStub extends Binder implements PinPadPinCallback{

        /**
         * Every proxy call writes this as the interface token, and every stub case checks it. Both
         * ends must hold this exact string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.pinpad.IPinPadPinCallback";

        /**
         * Codes 1 to 4 identify the four callbacks, and they must match between the sending proxy
         * and the receiving stub.
         */
        static final int TRANSACTION_onReadingPin = 1;

        static final int TRANSACTION_onReadPinCancel = 2;

        static final int TRANSACTION_onReadPinSuccess = 3;

        static final int TRANSACTION_onError = 4;

        /**
         * attachInterface registers this object under the descriptor. That registration is what
         * lets queryLocalInterface in asInterface return it directly within the same process.
         */
        public PinPadPinCallbackStub(){
            this.attachInterface(this,DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds a
         * PinPadPinCallback. Otherwise it builds a new proxy on each call.
         */
        public static PinPadPinCallback asInterface(IBinder obj) {
            if ((obj != null)) {
                android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (((iin != null) && (iin instanceof PinPadPinCallback))) {
                    return ((PinPadPinCallback) iin);
                }
                return new PinPadPinCallbackProxy(obj);
            }
            return null;
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in the proxy's write order, invokes the
         * callback, and writes the no-exception header that the proxy's readException consumes.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers Binder's interface query with the descriptor, without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onReadingPin: {
                    data.enforceInterface(DESCRIPTOR);
                    int waitInSeconds = data.readInt();
                    String prompt = data.readString();
                    this.onReadingPin(waitInSeconds, prompt);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReadPinCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onReadPinCancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReadPinSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the sender wrote a null array, so
                    // implementations may receive null here.
                    byte[] _result = data.createByteArray();
                    this.onReadPinSuccess(_result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Named code1 because code already holds the transaction code in this method.
                    int code1 = data.readInt();
                    String message = data.readString();
                    this.onError(code1, message);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds only the remote binder. Each call obtains two parcels, sends synchronously and
         * waits for the reply.
         */
        private static class PinPadPinCallbackProxy implements PinPadPinCallback{
            private IBinder remote;
            PinPadPinCallbackProxy(IBinder remote){
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onReadingPin(int waitInSeconds, String prompt) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(waitInSeconds);
                    _data.writeString(prompt);
                    // Flags of 0 make this a two-way call, so it blocks until the remote stub
                    // returns.
                    remote.transact(TRANSACTION_onReadingPin, _data, _reply, 0);
                    // Rethrows any exception the stub side wrote into the reply. A normal reply
                    // holds only the no-exception header.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled in finally, even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReadPinCancel() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onReadPinCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReadPinSuccess(byte[] response) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(response);
                    remote.transact(TRANSACTION_onReadPinSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int code, String message) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(message);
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
