/*
 * Defines a Binder interface with three remote calls (verify, transform and getSecureBytes), plus
 * the stub and proxy that carry them. The proxy writes a descriptor token and the arguments into a
 * Parcel, transacts with a fixed code, then reads back an exception marker and a result.
 * SecureAreaStub.onTransact reverses each step in the same order before calling the
 * implementation. asInterface avoids the proxy within one process, a settable default
 * implementation takes calls the remote leaves unhandled, and SecureAreaDefault returns false or
 * null for every call.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface for a secure area that can do cypher when request.
 */
public interface SecureArea extends android.os.IInterface {
    /**
     * Verify the signature of some data.
     *
     * @param mode
     *            signature algorithm of the original data
     * @param signingData:
     *            signature data
     * @param signedData:
     *            signed data
     * @param singingOffset:
     *            offset of the start data to do verify
     * @param signingLength:
     *            length of the data to work with
     * @return the verify result
     * @throws android.os.RemoteException
     */
    boolean verify(int mode, byte[] signingData, byte[] signedData, int singingOffset, int signingLength) throws android.os.RemoteException;

    /**
     * Encrypt or decrypt an array of data.
     *
     * @param mode
     * @param data
     *            to encrypt/decrypt
     * @param kcv
     * @param offset
     *            offset of the start data to do cypher
     * @param length
     *            length of the data to work with
     * @return the result data
     * @throws android.os.RemoteException
     */
    byte[] transform(int mode, byte[] data, byte[] kcv, int offset, int length) throws android.os.RemoteException;

    /**
     * Get the secure area's bytes.
     *
     * @return the secure bytes
     * @throws android.os.RemoteException
     */
    byte[] getSecureBytes() throws android.os.RemoteException;


    public static abstract class SecureAreaStub extends android.os.Binder implements com.dorvafen.yapi.device.pinpad.SecureArea {
        /**
         * Token that every proxy call writes and the stub checks with enforceInterface, so both
         * ends must use this exact string.
         */
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.pinpad.SecureArea";

        /**
         * Construct the stub at attach it to the interface.
         */
        public SecureAreaStub() {
            // Makes queryLocalInterface return this object for the descriptor, which lets
            // asInterface skip the proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dorvafen.yapi.device.pinpad.SecureArea interface,
         * generating a proxy if needed.
         */
        public static com.dorvafen.yapi.device.pinpad.SecureArea asInterface(android.os.IBinder obj) {
            // Null yields null. Otherwise, same-process callers get the implementation itself, and
            // a remote binder is wrapped in a new SecureAreaProxy on every call.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.dorvafen.yapi.device.pinpad.SecureArea))) {
                return ((com.dorvafen.yapi.device.pinpad.SecureArea) iin);
            }
            return new com.dorvafen.yapi.device.pinpad.SecureArea.SecureAreaStub.SecureAreaProxy(obj);
        }

        public static SecureArea getDefaultImpl() {
            return SecureAreaProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(SecureArea impl) {
            // Set-once: only the first non-null implementation is stored, and later attempts
            // return false.
            if (SecureAreaProxy.defaultImpl == null && impl != null) {
                SecureAreaProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            final java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_verify: {
                    data.enforceInterface(descriptor);
                    // Arguments are read in the proxy's write order: mode, the two arrays, offset,
                    // then length.
                    int algorithm = data.readInt();
                    byte[] signingData = data.createByteArray();
                    byte[] signedData = data.createByteArray();
                    int singingOffset = data.readInt();
                    int signingLength = data.readInt();
                    boolean _result = this.verify(algorithm, signingData,signedData,singingOffset,signingLength);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the proxy treats any non-zero
                    // value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_transform: {
                    data.enforceInterface(descriptor);
                    int mode = data.readInt();
                    // These local names differ from the interface's data and kcv parameters; only
                    // position on the wire matters.
                    byte[] plainData = data.createByteArray();
                    byte[] cypherData = data.createByteArray();
                    int offset = data.readInt();
                    int length = data.readInt();
                    byte[] _result = this.transform(mode,plainData,cypherData,offset,length);
                    reply.writeNoException();
                    // A null result is written as a null array and comes back null from
                    // createByteArray on the proxy side.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getSecureBytes: {
                    data.enforceInterface(descriptor);
                    // Takes no arguments beyond the token checked above.
                    byte[] _result = this.getSecureBytes();
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                default: {
                    // Unhandled codes fall through to Binder, which returns false, so a proxy may
                    // then try its default implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side of the interface. Each method obtains two pooled parcels, marshals the
         * arguments, transacts and recycles the parcels in finally.
         */
        private static class SecureAreaProxy implements SecureArea {
            private IBinder remote;

            SecureAreaProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return SecureAreaStub.DESCRIPTOR;
            }

            @Override
            public boolean verify(int mode, byte[] signingData, byte[] signedData, int singingOffset, int signingLength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(SecureAreaStub.DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeByteArray(signingData);
                    _data.writeByteArray(signedData);
                    _data.writeInt(singingOffset);
                    _data.writeInt(signingLength);
                    // If the remote did not handle the code and a default exists, the call is
                    // forwarded to the default. Otherwise readException rethrows any remote
                    // exception before the result is read.
                    if (remote.transact(TRANSACTION_verify, _data, _reply, 0) || SecureAreaStub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = (0 != _reply.readInt());
                    } else {
                        // Returning inside try still runs finally, so the parcels are recycled on
                        // this path too.
                        return SecureAreaStub.getDefaultImpl().verify(mode,signingData,signedData,singingOffset,signingLength);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] transform(int mode, byte[] plainData, byte[] cypherData, int offset, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken(SecureAreaStub.DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeByteArray(plainData);
                    _data.writeByteArray(cypherData);
                    _data.writeInt(offset);
                    _data.writeInt(length);
                    if (remote.transact(TRANSACTION_transform, _data, _reply, 0) || SecureAreaStub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.createByteArray();
                    } else {
                        return SecureAreaStub.getDefaultImpl().transform(mode,plainData,cypherData,offset,length);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] getSecureBytes() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken(SecureAreaStub.DESCRIPTOR);

                    // Only the interface token is sent; the reply carries the exception marker
                    // followed by the byte array.
                    if (remote.transact(TRANSACTION_getSecureBytes, _data, _reply, 0) || SecureAreaStub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.createByteArray();
                    } else {
                        return SecureAreaStub.getDefaultImpl().getSecureBytes();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Private to the proxy, so only getDefaultImpl and setDefaultImpl reach it; it is
             * shared by every proxy in the process.
             */
            private static SecureArea defaultImpl;
        }

        /**
         * Wire codes follow declaration position from FIRST_CALL_TRANSACTION: verify is +0,
         * transform +1 and getSecureBytes +2. Changing them on one side only misroutes calls.
         */
        static final int TRANSACTION_verify = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_transform = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSecureBytes = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * Fallback whose verify returns false and whose transform and getSecureBytes return null, with
     * no Binder behind asBinder.
     */
    class SecureAreaDefault implements SecureArea {


        @Override
        public boolean verify(int mode, byte[] plainData, byte[] signingData, int plainOffset, int plainLength) throws RemoteException {
            return false;
        }

        @Override
        public byte[] transform(int mode, byte[] data, byte[] k, int offset, int length) throws RemoteException {
            return null;
        }

        @Override
        public byte[] getSecureBytes() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
