/*
 * Defines a Binder IPC contract for a card handler with open, close and five transmit calls, each
 * of which sends one byte array and fills a receive array the caller supplies. Callers get an
 * instance through Stub.asInterface, which returns the local object when it lives in the same
 * process and otherwise wraps the IBinder in Proxy2. Proxy2 packs the arguments into a Parcel,
 * sends them under a transaction code and unpacks the reply. Stub.onTransact on the serving side
 * reverses those steps, calls the concrete method and writes the result back. When the remote end
 * does not handle a code, the proxy falls back to a process-wide default registered through
 * setDefaultImpl.
 */
package com.dorvafen.yapi.card.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implementations provide seven methods whose signatures must match on both ends, and the receive
 * array acts as an out-parameter that is filled across the process boundary.
 */
public interface M0CHandler extends IInterface {

    /**
     * Serving-side base class: a concrete subclass implements the seven methods, and the Binder
     * machinery routes incoming transactions to them through onTransact.
     */
    public static abstract class Stub extends Binder implements M0CHandler {
        /**
         * Written as the interface token at the start of every request and checked by
         * enforceInterface on the serving side, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.mifare.M0CHandler";
        /**
         * Transaction codes are shared by the proxy methods and onTransact, and changing a value
         * on only one side routes calls to the wrong method or to the superclass handler.
         */
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_transmitCommand = 3;
        static final int TRANSACTION_transmitData = 4;
        static final int TRANSACTION_transmitBlock = 5;
        static final int TRANSACTION_transmitKey = 6;
        static final int TRANSACTION_transmitFrame = 7;

        private static class Proxy2 implements M0CHandler {
            /**
             * Process-wide fallback used when the remote side does not handle a transaction; it is
             * stored here but set and read only through Stub.setDefaultImpl and getDefaultImpl.
             */
            public static M0CHandler sDefaultImpl;
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public boolean open() throws RemoteException {
                // The reply carries the boolean as an int, with zero meaning false: a reply int of
                // 1 keeps true and 0 turns it false.
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A false return from transact means the remote side did not handle the code,
                    // and only then, with a default present, is the call answered locally instead
                    // of reading the reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().open();
                    }
                    // Rethrows any exception the serving side recorded before the result is read,
                    // so a remote failure is never read as a boolean.
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    // Both parcels come from a shared pool and are handed back in finally, even
                    // when transact throws or the default path returns early.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean close() throws RemoteException {
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same condition as in open written in negated form: the call is delegated
                    // only when transact returned false and a default is set.
                    if (!(this.mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0) || Stub.getDefaultImpl() == null)) {
                        return Stub.getDefaultImpl().close();
                    }
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void transmitCommand(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Request layout is token, send bytes, then the receive buffer's length or -1
                    // for a null buffer, and onTransact reads the fields in the same order.
                    _data.writeByteArray(sendBuffer);
                    if (recvBuffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvBuffer.length);
                    }
                    // The reply is read when the remote side handled the code, and also when it
                    // did not but no default exists.
                    if (this.mRemote.transact(Stub.TRANSACTION_transmitCommand, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Copies the returned bytes into the caller's own array, so the result
                        // arrives through recvBuffer and not a return value: a 16-byte recvBuffer
                        // is sent as length 16, filled remotely and copied back here.
                        _reply.readByteArray(recvBuffer);
                        return;
                    }
                    Stub.getDefaultImpl().transmitCommand(sendBuffer, recvBuffer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same wire layout and fallback rules as transmitCommand; only the transaction code
             * differs.
             */
            @Override
            public void transmitData(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(sendBuffer);
                    if (recvBuffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvBuffer.length);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_transmitData, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _reply.readByteArray(recvBuffer);
                        return;
                    }
                    Stub.getDefaultImpl().transmitData(sendBuffer, recvBuffer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same wire layout and fallback rules as transmitCommand; only the transaction code
             * differs.
             */
            @Override
            public void transmitBlock(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(sendBuffer);
                    if (recvBuffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvBuffer.length);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_transmitBlock, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _reply.readByteArray(recvBuffer);
                        return;
                    }
                    Stub.getDefaultImpl().transmitBlock(sendBuffer, recvBuffer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same wire layout and fallback rules as transmitCommand; only the transaction code
             * differs.
             */
            @Override
            public void transmitKey(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(sendBuffer);
                    if (recvBuffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvBuffer.length);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_transmitKey, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _reply.readByteArray(recvBuffer);
                        return;
                    }
                    Stub.getDefaultImpl().transmitKey(sendBuffer, recvBuffer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same wire layout and fallback rules as transmitCommand; only the transaction code
             * differs.
             */
            @Override
            public void transmitFrame(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(sendBuffer);
                    if (recvBuffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recvBuffer.length);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_transmitFrame, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _reply.readByteArray(recvBuffer);
                        return;
                    }
                    Stub.getDefaultImpl().transmitFrame(sendBuffer, recvBuffer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process
            // finds it through queryLocalInterface and skips the parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, and a binder whose local interface is an M0CHandler is
         * returned directly. Any other binder, such as one from another process, is wrapped in a
         * new Proxy2.
         */
        public static M0CHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof M0CHandler)) {
                return new Proxy2(obj);
            }
            return (M0CHandler) iin;
        }

        public static boolean setDefaultImpl(M0CHandler impl) {
            // Accepts only the first non-null implementation: later calls and null arguments
            // return false and leave the existing default in place.
            if (Proxy2.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy2.sDefaultImpl = impl;
            return true;
        }

        public static M0CHandler getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            byte[] _arg0;
            byte[] _arg1;
            // Each transmit case reads the send bytes and a length, allocates a fresh zeroed
            // receive array of that length, lets the implementation fill it, then writes the
            // no-exception marker followed by the array.
            switch (code) {
                case TRANSACTION_transmitCommand /*3*/:
                    // Checks the token the proxy wrote first, before any argument is read.
                    data.enforceInterface(descriptor);
                    _arg0 = data.createByteArray();
                    int _arg1_length = data.readInt();
                    // A negative length stands for a null receive buffer on the caller's side, and
                    // the null array is still written back in the reply.
                    if (_arg1_length < 0) {
                        _arg1 = null;
                    } else {
                        _arg1 = new byte[_arg1_length];
                    }
                    transmitCommand(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                case TRANSACTION_transmitData /*4*/:
                    data.enforceInterface(descriptor);
                    _arg0 = data.createByteArray();
                    int _arg1_length2 = data.readInt();
                    if (_arg1_length2 < 0) {
                        _arg1 = null;
                    } else {
                        _arg1 = new byte[_arg1_length2];
                    }
                    transmitData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                case TRANSACTION_transmitBlock /*5*/:
                    data.enforceInterface(descriptor);
                    _arg0 = data.createByteArray();
                    int _arg1_length3 = data.readInt();
                    if (_arg1_length3 < 0) {
                        _arg1 = null;
                    } else {
                        _arg1 = new byte[_arg1_length3];
                    }
                    transmitBlock(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                case TRANSACTION_transmitKey /*6*/:
                    data.enforceInterface(descriptor);
                    _arg0 = data.createByteArray();
                    int _arg1_length4 = data.readInt();
                    if (_arg1_length4 < 0) {
                        _arg1 = null;
                    } else {
                        _arg1 = new byte[_arg1_length4];
                    }
                    transmitKey(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                case TRANSACTION_transmitFrame /*7*/:
                    data.enforceInterface(descriptor);
                    _arg0 = data.createByteArray();
                    int _arg1_length5 = data.readInt();
                    if (_arg1_length5 < 0) {
                        _arg1 = null;
                    } else {
                        _arg1 = new byte[_arg1_length5];
                    }
                    transmitFrame(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                // Answers descriptor queries by writing the interface name, without reading
                // anything from the request.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_open /*1*/:
                    data.enforceInterface(descriptor);
                    boolean _result = open();
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0 to match the zero check in the proxy's open.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_close /*2*/:
                    data.enforceInterface(descriptor);
                    boolean _result2 = close();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which can make the caller's
                    // transact return false and so trigger the proxy's default fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Does nothing: open and close report false, the transmit methods leave recvBuffer unchanged,
     * and asBinder returns null, so it fits use as a local default rather than as a remote object.
     */
    public static class DefaultImpl implements M0CHandler {
        @Override // com.dorvafen.yapi.card.mifare.M0CHandler
        public boolean open() throws RemoteException {
            return false;
        }

        @Override // com.dorvafen.yapi.card.mifare.M0CHandler
        public boolean close() throws RemoteException {
            return false;
        }

        @Override // com.dorvafen.yapi.card.mifare.M0CHandler
        public void transmitCommand(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
        }

        @Override // com.dorvafen.yapi.card.mifare.M0CHandler
        public void transmitData(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
        }

        @Override // com.dorvafen.yapi.card.mifare.M0CHandler
        public void transmitBlock(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
        }

        @Override // com.dorvafen.yapi.card.mifare.M0CHandler
        public void transmitKey(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
        }

        @Override // com.dorvafen.yapi.card.mifare.M0CHandler
        public void transmitFrame(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * A false result may come from the implementation or from a zero in the reply, and the proxy
     * does not tell these apart.
     */
    boolean close() throws RemoteException;

    boolean open() throws RemoteException;

    /**
     * The transmit methods share this contract: sendBuffer is sent whole, and only recvBuffer's
     * length crosses to the serving side, so the caller must size it beforehand and receives the
     * result copied into it.
     */
    void transmitBlock(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException;

    void transmitCommand(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException;

    void transmitData(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException;

    void transmitFrame(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException;

    void transmitKey(byte[] sendBuffer, byte[] recvBuffer) throws RemoteException;
}
