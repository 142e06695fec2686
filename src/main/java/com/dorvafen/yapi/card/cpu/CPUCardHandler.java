/*
 * Defines a Binder IPC interface for a card handler. Its calls read data into a caller array,
 * power off, send a parcelable CPUCardInfo, make two boolean checks and exchange byte arrays.
 * Proxy writes a token and the arguments, sends a blocking transaction, and reads back an
 * exception header and then the result. Stub.onTransact reads the same fields in the same order
 * and calls the implementation. Arrays and the CPUCardInfo object travel by value, so the proxy
 * copies what the reply returns back into the caller's objects. One static fallback can be
 * registered, and it answers when a transaction goes unhandled.
 */
package com.dorvafen.yapi.card.cpu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CPUCardHandler extends IInterface {

    /**
     * Only data.length crosses to the service. The service fills a fresh array of that size, and
     * its bytes are copied back into data.
     */
    int readCardData(byte[] data) throws RemoteException;

    void powerOff() throws RemoteException;

    /**
     * apdu is both sent and returned: when the reply carries the object back, the caller's
     * instance is overwritten in place.
     */
    int transceive(CPUCardInfo apdu) throws RemoteException;

    boolean isCardPresent() throws RemoteException;

    boolean isReady() throws RemoteException;

    /**
     * Both arrays travel whole, null included, and len is a separate int.
     */
    int exchangeApdu(byte[] input, byte[] output, int len) throws RemoteException;

    /**
     * A service subclasses this, and each incoming transaction code is routed to the matching
     * method.
     */
    abstract class Stub extends Binder implements CPUCardHandler {
        /**
         * Written at the start of every request and checked by enforceInterface; both sides must
         * use this exact string.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.cpu.CPUCardHandler";

        /**
         * Numbered 0 to 5 from FIRST_CALL_TRANSACTION in declaration order; proxy and stub must
         * agree on each number.
         */
        static final int TRANSACTION_readCardData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_powerOff = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_transceive = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_isCardPresent = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_exchangeApdu = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Lets queryLocalInterface return this object, so an in-process caller of asInterface
            // gets it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an CPUCardHandler interface,
         * generating a proxy if needed.
         */
        public static CPUCardHandler asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only for a Stub in the same process; any other binder gets wrapped in a new
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof CPUCardHandler))) {
                return ((CPUCardHandler) iin);
            }
            return new CPUCardHandler.Stub.Proxy(obj);
        }

        /**
         * The first non-null impl wins. Afterwards, and for a null impl, this returns false
         * without changing anything.
         */
        public static boolean setDefaultImpl(CPUCardHandler impl) {
            if (CPUCardHandler.Stub.Proxy.sDefaultImpl == null && impl != null) {
                CPUCardHandler.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static CPUCardHandler getDefaultImpl() {
            return CPUCardHandler.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_readCardData: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    // A negative length, which the proxy sends for a null array, gives null.
                    // Otherwise a zeroed array of that length is made, e.g. 64 gives new byte[64].
                    if (_arg0 < 0) {
                        _arg1 = null;
                    } else {
                        _arg1 = new byte[_arg0];
                    }

                    int result = this.readCardData(_arg1);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The array is written after the result because the proxy reads the int first.
                    reply.writeByteArray(_arg1);
                    return true;
                }
                case TRANSACTION_powerOff: {
                    data.enforceInterface(descriptor);
                    // powerOff returns nothing, so the reply holds only the exception header.
                    this.powerOff();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transceive: {
                    data.enforceInterface(descriptor);
                    CPUCardInfo _arg0;
                    // A leading 1 says a CPUCardInfo follows and 0 says null. CREATOR then reads
                    // the fields in writeToParcel order.
                    if (0 != data.readInt()) {
                        _arg0 = CPUCardInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    int result = this.transceive(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The 1 or 0 flag tells the proxy whether an object follows to be read back
                    // into its apdu.
                    if (_arg0 != null) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isCardPresent: {
                    data.enforceInterface(descriptor);
                    // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
                    // non-zero value as true.
                    int result = this.isCardPresent() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(descriptor);
                    int result = this.isReady() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_exchangeApdu: {
                    data.enforceInterface(descriptor);
                    byte[] _arg0;
                    // createByteArray returns null where the proxy wrote a null array.
                    _arg0 = data.createByteArray();
                    byte[] _arg1;
                    _arg1 = data.createByteArray();
                    int _arg2;
                    _arg2 = data.readInt();
                    int result = this.exchangeApdu(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(_arg0);
                    return true;
                }
                default: {
                    // Unhandled codes fall to Binder, whose false result makes the proxy try
                    // sDefaultImpl.
                    return super.onTransact(code, data, reply, flags);
                }

            }

        }

        private static class Proxy implements CPUCardHandler {
            /**
             * One fallback shared by all proxies of this interface, set only via
             * Stub.setDefaultImpl.
             */
            public static CPUCardHandler sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int readCardData(byte[] data) throws RemoteException {
                // Parcels are pooled; both are recycled in finally, including when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // -1 tells the stub to pass null instead of allocating an array.
                    if (data == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data.length);
                    }

                    // Flags 0 makes this a blocking two-way call, so the reply is filled when
                    // transact returns.
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_readCardData, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.readCardData(data);
                    }

                    // The exception header is read first and rethrows anything the service
                    // reported, then the result and the array follow.
                    _reply.readException();
                    result = _reply.readInt();
                    _reply.readByteArray(data);
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void powerOff() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_powerOff, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        // With a fallback, the call goes there and returns without reading the
                        // reply.
                        sDefaultImpl.powerOff();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int transceive(CPUCardInfo apdu) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A flag int precedes the object so the stub can tell null from an object.
                    if (apdu != null) {
                        _data.writeInt(1);
                        apdu.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_transceive, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.transceive(apdu);
                    }

                    _reply.readException();
                    result = _reply.readInt();
                    // Reads the returned object into the caller's apdu in place, keeping the same
                    // instance.
                    if (0 != _reply.readInt()) {
                        apdu.readFromParcel(_reply);
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCardPresent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_isCardPresent, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.isCardPresent();
                    }

                    _reply.readException();
                    // Any non-zero int means true.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_isReady, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.isReady();
                    }

                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int exchangeApdu(byte[] input, byte[] output, int len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null arrays are written as length -1 and arrive at the stub as null.
                    _data.writeByteArray(input);
                    _data.writeByteArray(output);
                    _data.writeInt(len);

                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_exchangeApdu, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.exchangeApdu(input, output, len);
                    }

                    _reply.readException();
                    result = _reply.readInt();
                    _reply.readByteArray(input);
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

        }

    }

    /**
     * Returns 0 or false from every call, does nothing in powerOff and returns null from asBinder.
     * It can be registered as the fallback.
     */
    class DefaultCPUCardHandler implements CPUCardHandler {
        @Override
        public int readCardData(byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public void powerOff() throws RemoteException {
        }

        @Override
        public int transceive(CPUCardInfo apdu) throws RemoteException {
            return 0;
        }

        @Override
        public boolean isCardPresent() throws RemoteException {
            return false;
        }

        @Override
        public boolean isReady() throws RemoteException {
            return false;
        }

        @Override
        public int exchangeApdu(byte[] input, byte[] output, int len) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
