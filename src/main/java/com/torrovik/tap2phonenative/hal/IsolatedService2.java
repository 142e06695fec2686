package com.torrovik.tap2phonenative.hal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with a single call, isRunning. The stub serves it and the proxy calls it across
 * processes.
 */
public interface IsolatedService2 extends IInterface {
    /**
     * Interface token the proxy writes and the stub checks. Both sides must use this exact string,
     * which differs from the Java type name.
     */
    public static final String DESCRIPTOR = "com.torrovik.tap2phonenative.hal.IIsolatedService";

    boolean isRunning() throws RemoteException;

    /**
     * Fallback that always reports not running and has no binder.
     */
    class DefaultIsolatedService implements IsolatedService2 {
        @Override
        public boolean isRunning() throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class IsolatedServiceStub extends Binder implements IsolatedService2 {
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION; client and service must agree on this code.
         */
        static final int TRANSACTION_isRunning = 1;

        public IsolatedServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process returns the local object with no parceling; any other binder
         * gets a proxy. Null in gives null out.
         */
        public static IsolatedService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IsolatedService2) {
                return (IsolatedService2) iin;
            }
            return new IsolatedService2.IsolatedServiceStub.IsolatedServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION do not, so they skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_isRunning) {
                boolean _result = this.isRunning();
                // Writes the exception header first, then the boolean as 1 or 0; the proxy reads
                // in this same order.
                reply.writeNoException();
                reply.writeInt((_result) ? 1 : 0);
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class IsolatedServiceProxy implements IsolatedService2 {
            private IBinder remote;

            IsolatedServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                // Both parcels are recycled in finally, even when transact or readException
                // throws.
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
