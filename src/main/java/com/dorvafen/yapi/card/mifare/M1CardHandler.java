/*
 * Binder IPC contract for card block operations: authenticate, block read, block write and a value
 * operation, each returning an int status chosen by the implementing service. A client calls
 * Stub.asInterface on an IBinder and gets one of two things: the service object itself when it
 * lives in the same process, or a Proxy2. The Proxy2 packs the arguments into a Parcel and calls
 * transact with codes 1 to 4. On the service side, Stub.onTransact reads the same fields in the
 * same order, calls the abstract method and writes back the status plus any output array. If
 * transact returns false and a default implementation was registered through setDefaultImpl, the
 * proxy forwards the call to that object instead.
 */
package com.dorvafen.yapi.card.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface M1CardHandler extends IInterface {
    public static abstract class Stub extends Binder implements M1CardHandler {
        /**
         * Interface token that every proxy call writes first and that onTransact checks with
         * enforceInterface; both ends must use the identical string, or enforceInterface throws a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.mifare.M1CardHandler";
        /**
         * Transaction codes. The proxy passes the same numbers as literals and onTransact switches
         * on literals, so a renumbering must change the constants, the proxy and the switch
         * together.
         */
        static final int TRANSACTION_authenticate = 1;
        static final int TRANSACTION_readBlock = 2;
        static final int TRANSACTION_writeBlock = 3;
        static final int TRANSACTION_operateValue = 4;

        private static class Proxy2 implements M1CardHandler {
            private IBinder mRemote;
            /**
             * Process-wide fallback shared by every proxy; it is set through Stub.setDefaultImpl
             * and used only when transact reports that the code was not handled.
             */
            public static M1CardHandler sDefaultImpl;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.card.mifare.M1CardHandler";
            }

            /**
             * sn travels both ways: its contents are sent, and after the call the reply bytes are
             * copied back into the same array, so the caller sees any change the service made to
             * it.
             */
            public int authenticate(int block, int mode, byte[] key, byte[] sn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.card.mifare.M1CardHandler");
                    _data.writeInt(block);
                    _data.writeInt(mode);
                    _data.writeByteArray(key);
                    _data.writeByteArray(sn);
                    // A true result from transact means the remote handled the code, so the reply
                    // is parsed; with no default set, the reply is parsed even on false. Only
                    // false together with a registered default reroutes the call.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the service recorded in the reply, before the
                        // result int is read.
                        _reply.readException();
                        int _result = _reply.readInt();
                        // Copies the returned bytes into the caller's array in place; the lengths
                        // agree because the stub writes back the array it created from the one
                        // sent.
                        _reply.readByteArray(sn);
                        return _result;
                    }
                    int authenticate = Stub.getDefaultImpl().authenticate(block, mode, key, sn);
                    return authenticate;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int readBlock(int block, byte[] recData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.card.mifare.M1CardHandler");
                    _data.writeInt(block);
                    // Only the buffer length is sent, not its contents, because recData is an
                    // output buffer; -1 marks null, and the stub then passes null to readBlock.
                    // For example, a 16-byte array sends 16, and the stub allocates a fresh
                    // 16-byte array.
                    if (recData == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(recData.length);
                    }
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        // Fills recData with the bytes the service wrote into its freshly
                        // allocated copy.
                        _reply.readByteArray(recData);
                        return _result;
                    }
                    int readBlock = Stub.getDefaultImpl().readBlock(block, recData);
                    return readBlock;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int writeBlock(int block, byte[] writeData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.card.mifare.M1CardHandler");
                    _data.writeInt(block);
                    // writeData is input only; nothing is read back into it after the call.
                    _data.writeByteArray(writeData);
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        return _result;
                    }
                    int writeBlock = Stub.getDefaultImpl().writeBlock(block, writeData);
                    return writeBlock;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * All four arguments are written in declaration order, matching the reads in case 4 of
             * onTransact.
             */
            public int operateValue(int operationType, int block, byte[] value, int updateBlock) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.card.mifare.M1CardHandler");
                    _data.writeInt(operationType);
                    _data.writeInt(block);
                    _data.writeByteArray(value);
                    _data.writeInt(updateBlock);
                    if (this.mRemote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        return _result;
                    }
                    int operateValue = Stub.getDefaultImpl().operateValue(operationType, block, value, updateBlock);
                    return operateValue;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object as the local interface for the descriptor, so asInterface in
            // the same process returns it directly and skips marshalling.
            attachInterface(this, "com.dorvafen.yapi.card.mifare.M1CardHandler");
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds one of
         * this type, and otherwise a new Proxy2 wrapping the binder.
         */
        public static M1CardHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.dorvafen.yapi.card.mifare.M1CardHandler");
            if (iin == null || !(iin instanceof M1CardHandler)) {
                return new Proxy2(obj);
            }
            return (M1CardHandler) iin;
        }

        public static boolean setDefaultImpl(M1CardHandler impl) {
            // Only the first non-null registration succeeds; later calls and null arguments return
            // false and leave the existing default in place.
            if (Proxy2.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy2.sDefaultImpl = impl;
            return true;
        }

        public static M1CardHandler getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String str = "com.dorvafen.yapi.card.mifare.M1CardHandler";
            byte[] _arg2;
            byte[] _arg3;
            int _result;
            // Each case checks the token, reads fields in the proxy's write order and calls the
            // abstract method. It then writes the no-exception marker, the int result and, for
            // in/out arrays, the array itself.
            switch (code) {
                case 1:
                    data.enforceInterface(str);
                    int _arg02 = data.readInt();
                    int _arg12 = data.readInt();
                    // createByteArray returns a new array, or null when the proxy wrote a null
                    // array.
                    _arg2 = data.createByteArray();
                    _arg3 = data.createByteArray();
                    int _result2 = authenticate(_arg02, _arg12, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    reply.writeByteArray(_arg3);
                    return true;
                case 2:
                    data.enforceInterface(str);
                    int _arg03 = data.readInt();
                    int _arg1_length = data.readInt();
                    // A negative length means the caller passed null; otherwise an empty buffer of
                    // that size is handed to readBlock to fill.
                    if (_arg1_length < 0) {
                        _arg2 = null;
                    } else {
                        _arg2 = new byte[_arg1_length];
                    }
                    _result = readBlock(_arg03, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg2);
                    return true;
                case 3:
                    data.enforceInterface(str);
                    _result = writeBlock(data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 4:
                    data.enforceInterface(str);
                    // Java evaluates arguments left to right, so the reads consume the fields in
                    // the order operationType, block, value, updateBlock.
                    _result = operateValue(data.readInt(), data.readInt(), data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                // Descriptor query from the binder framework; it is answered without
                // enforceInterface because no token precedes it.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(str);
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles system codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public int authenticate(int block, int mode, byte[] key, byte[] sn) throws RemoteException;

    public int readBlock(int block, byte[] recData) throws RemoteException;

    public int writeBlock(int block, byte[] writeData) throws RemoteException;

    public int operateValue(int operationType, int block, byte[] value, int updateBlock) throws RemoteException;

    /**
     * No-op implementation that returns 0 from every method and a null binder and leaves passed
     * arrays untouched; it can be registered with setDefaultImpl.
     */
    class M1CardHandlerDefault implements M1CardHandler {
        public IBinder asBinder() {
            return null;
        }

        public int authenticate(int block, int mode, byte[] key, byte[] sn) throws RemoteException {
            return 0;
        }

        public int readBlock(int block, byte[] recData) throws RemoteException {
            return 0;
        }

        public int writeBlock(int block, byte[] writeData) throws RemoteException {
            return 0;
        }

        public int operateValue(int operationType, int block, byte[] value, int updateBlock) throws RemoteException {
            return 0;
        }
    }
}
