/*
 * Defines a remote smart-card interface (power off, reset, send bytes and get a response, check
 * insertion, set power mode) and the Binder plumbing that carries its calls across processes. A
 * service subclasses IcCardStub and implements the five methods. A client passes the service
 * binder to asInterface and gets back either that local object or an IcCardProxy. Each proxy call
 * writes the descriptor token and its arguments into a Parcel and calls transact with a numeric
 * code. On the service side, onTransact reads them back in the same order, runs the method and
 * writes the result, so both sides must agree on DESCRIPTOR, the codes and the argument order.
 */
package com.pos.sdk.iccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IcCard extends IInterface {
    void powerOff() throws RemoteException;

    byte[] reset() throws RemoteException;

    byte[] transceive(byte[] data) throws RemoteException;

    boolean isInserted() throws RemoteException;

    boolean setPowerMode(byte mode) throws RemoteException;

    static abstract class IcCardStub extends Binder implements IcCard {
        /**
         * onTransact checks this token with enforceInterface on every call and returns it for
         * INTERFACE_TRANSACTION. The proxy writes the same string, so changing it on one side only
         * makes every call be rejected.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.iccard.IIcCard";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION in declaration order: powerOff
         * is the first and setPowerMode is the first plus 4. Caller and service builds must use
         * the same values, or a call lands on the wrong method.
         */
        static final int TRANSACTION_powerOff = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_transceive = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isInserted = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setPowerMode = IBinder.FIRST_CALL_TRANSACTION + 4;

        public IcCardStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, the object itself is returned, so calls skip
         * parceling. A binder from another process is wrapped in a proxy, and a null binder gives
         * null.
         */
        public static IcCard asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface iin = b.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IcCard) {
                return (IcCard) iin;
            }
            return new IcCardProxy(b);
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
                case TRANSACTION_powerOff:
                    data.enforceInterface(DESCRIPTOR);
                    this.powerOff();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    // result is declared in this case and reused by the transceive case, because
                    // all cases of the switch share one block scope.
                    byte[] result = this.reset();
                    reply.writeNoException();
                    // writeNoException goes before the payload because the proxy calls
                    // readException first and only then reads the array. A null array is carried
                    // as a null marker and comes back as null.
                    reply.writeByteArray(result);
                    return true;
                case TRANSACTION_transceive:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.transceive(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                case TRANSACTION_isInserted:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isInserted = this.isInserted();
                    reply.writeNoException();
                    // Each boolean is sent as an int, 1 or 0, and the proxy treats any nonzero
                    // value as true.
                    reply.writeInt(isInserted ? 1 : 0);
                    return true;
                case TRANSACTION_setPowerMode:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isSuccess = this.setPowerMode(data.readByte());
                    reply.writeNoException();
                    reply.writeInt(isSuccess ? 1 : 0);
                    return true;
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class IcCardProxy implements IcCard {
            private IBinder remote;

            IcCardProxy(IBinder remote) {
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
            public void powerOff() throws RemoteException {
                // The parcels come from a pool and are recycled in finally, so they go back even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_powerOff, data, reply, 0);
                    // Rethrows on this side any exception the service recorded in the reply in
                    // place of writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                    result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public byte[] transceive(byte[] data) throws RemoteException {
                Parcel dataParcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] result;
                try {
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    // The command bytes follow the token, matching the createByteArray read in
                    // onTransact.
                    dataParcel.writeByteArray(data);
                    this.remote.transact(TRANSACTION_transceive, dataParcel, reply, 0);
                    reply.readException();
                    result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    dataParcel.recycle();
                }
                return result;
            }

            @Override
            public boolean isInserted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isInserted, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean setPowerMode(byte mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(mode);
                    this.remote.transact(TRANSACTION_setPowerMode, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
