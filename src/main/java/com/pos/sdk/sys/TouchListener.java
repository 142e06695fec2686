/*
 * Defines a callback contract a client passes through registerTouchListener, so the other side can
 * report touch events and errors over binder. The stub is what a receiver extends: it takes
 * onTouch and onError transactions and calls its abstract methods. The proxy packs an integer id
 * and sends it. asInterface chooses the stub itself for a binder in the same process and a proxy
 * otherwise.
 */
package com.pos.sdk.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TouchListener extends IInterface {
    /**
     * The id is a plain integer passed through unchanged; this code gives it no meaning.
     */
    void onTouch(int id) throws RemoteException;

    void onError() throws RemoteException;

    abstract class TouchListenerStub extends Binder implements TouchListener {
        /**
         * Token written by the proxy and checked on every callback; sender and receiver must hold
         * the same value.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.sys.TouchListener";
        static final int TRANSACTION_onTouch = 1;
        static final int TRANSACTION_onError = 2;

        public TouchListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static TouchListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof TouchListener
                        ? (TouchListener) iInterface
                        : new TouchListenerProxy(binder);
            }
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
                default:
                    switch (code) {
                        case TRANSACTION_onTouch:
                            // Checks the token, then reads the single int the proxy wrote. onError
                            // reads no arguments.
                            data.enforceInterface(DESCRIPTOR);
                            int type = data.readInt();
                            onTouch(type);
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_onError:
                            data.enforceInterface(DESCRIPTOR);
                            onError();
                            reply.writeNoException();
                            return true;
                        default:
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        private static class TouchListenerProxy implements TouchListener {
            /**
             * Binder of the listener's owner; every callback is a blocking transaction on it.
             */
            private IBinder mRemote;

            TouchListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onTouch(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // Flags 0 means the sender waits until the listener's onTouch returns, so a
                    // slow handler holds up the sender.
                    mRemote.transact(TRANSACTION_onTouch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
