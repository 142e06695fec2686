/*
 * Defines a Binder IPC interface with eight int-returning calls: open, close, block read and
 * write, slot selection, mode setting and two queries. Stub is the service side and Proxy is the
 * client side. A proxy call writes the interface token and its arguments into a Parcel and sends
 * it under a transaction code. It then reads back an exception header and an int. Stub.onTransact
 * reads the same fields in the same order, calls the subclass's method and writes the reply. The
 * two sides share only DESCRIPTOR and the transaction numbers, plus a static fallback that is used
 * when a transaction goes unhandled.
 */
package com.dorvafen.yapi.card.at24cxx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each call returns an int whose meaning is left to the implementing service; nothing here checks
 * or interprets it.
 */
public interface IAT24CxxCard extends IInterface {
    public int open() throws RemoteException;

    public int close() throws RemoteException;

    /**
     * outData is filled in place across the process boundary. Only its length travels to the
     * service, and the bytes the service writes come back into this same array.
     */
    public int readBlock(int addr, int len, byte[] outData) throws RemoteException;

    /**
     * inData is sent whole and len travels as a separate int, so the implementation decides how
     * much of the array to use.
     */
    public int writeBlock(int addr, byte[] inData, int len) throws RemoteException;

    public int selectSlot(int slot) throws RemoteException;

    public int getType() throws RemoteException;

    public int setMode(int mode) throws RemoteException;

    public int getPin() throws RemoteException;

    /**
     * A service subclasses this and supplies the eight methods, and incoming transactions are
     * turned into calls to them.
     */
    public static abstract class Stub extends Binder implements IAT24CxxCard {
        /**
         * Written as the first item of every request and checked on arrival; proxy and stub must
         * use this exact string.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.at24cxx.IAT24CxxCard";

        /**
         * Codes are offsets 0 to 7 from FIRST_CALL_TRANSACTION in declaration order. Proxy and
         * stub must map each method to the same number, or a call reaches the wrong method.
         */
        static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_readBlock = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_writeBlock = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_selectSlot = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_getType = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_setMode = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_getPin = (IBinder.FIRST_CALL_TRANSACTION + 7);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself and asInterface can skip the proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAT24CxxCard interface,
         * generating a proxy if needed.
         */
        public static IAT24CxxCard asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when obj is a Stub living in this process; for a binder from another
            // process it is null and a Proxy wraps it.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAT24CxxCard))) {
                return ((IAT24CxxCard) iin);
            }
            return new IAT24CxxCard.Stub.Proxy(obj);
        }

        /**
         * Only the first non-null impl is kept. Later calls, and any call with null, return false
         * and leave the stored fallback as it is.
         */
        public static boolean setDefaultImpl(IAT24CxxCard impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAT24CxxCard getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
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
                // Answers the framework's descriptor query by writing DESCRIPTOR, without a token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_open: {
                    // Throws SecurityException unless the request begins with the matching token,
                    // so a parcel built for another interface is rejected before any method runs.
                    data.enforceInterface(descriptor);
                    int result = this.open();
                    // The no-exception header must come before the result because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(descriptor);
                    int result = this.close();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_readBlock: {
                    data.enforceInterface(descriptor);
                    // Arguments are read in exactly the order the proxy wrote them: addr, len,
                    // then the array length.
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    byte[] _arg3;
                    // _arg2 is the caller's array length, with -1 meaning no array. For example, a
                    // 16-byte outData gives a fresh zeroed byte[16], and the implementation fills
                    // that array rather than the caller's.
                    if (_arg2 < 0) {
                        _arg3 = null;
                    } else {
                        _arg3 = new byte[_arg2];
                    }

                    int result = this.readBlock(_arg0, _arg1, _arg3);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // The filled array follows the result, in the order the proxy reads them back.
                    reply.writeByteArray(_arg3);
                    return true;
                }
                case TRANSACTION_writeBlock: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    // createByteArray rebuilds the length-prefixed array and gives null when the
                    // proxy wrote null.
                    _arg1 = data.createByteArray();
                    int _arg2;
                    _arg2 = data.readInt();
                    int result = this.writeBlock(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_selectSlot: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    int result = this.selectSlot(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getType: {
                    data.enforceInterface(descriptor);
                    int result = this.getType();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMode: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    int result = this.setMode(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPin: {
                    data.enforceInterface(descriptor);
                    int result = this.getPin();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system codes and otherwise
                    // returns false. That false is what makes a proxy consult sDefaultImpl.
                    return super.onTransact(code, data, reply, flags);
                }

            }

        }

        /**
         * Each method packs its arguments, makes a blocking two-way call (flags 0) and unpacks the
         * reply.
         */
        private static class Proxy implements IAT24CxxCard {
            /**
             * Shared by every proxy of this interface and set only through Stub.setDefaultImpl.
             */
            public static IAT24CxxCard sDefaultImpl;
            /**
             * The binder of the service process that every transaction is sent through.
             */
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
            public int open() throws RemoteException {
                // Both parcels come from a pool. The finally block recycles them even if transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the service did not handle the code. Only then,
                    // and only with a registered fallback, does the fallback answer instead of the
                    // reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.open();
                    }

                    // Rethrows any exception the service wrote into the reply; only after that is
                    // the int result read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.close();
                    }

                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int readBlock(int addr, int len, byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(addr);
                    _data.writeInt(len);
                    // -1 signals no array, and the stub then passes null to the implementation.
                    if (outData == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(outData.length);
                    }

                    boolean _status = mRemote.transact(Stub.TRANSACTION_readBlock, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.readBlock(addr, len, outData);
                    }

                    _reply.readException();
                    result = _reply.readInt();
                    // Copies the returned bytes into outData, whose length equals the array the
                    // stub allocated from it.
                    _reply.readByteArray(outData);
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int writeBlock(int addr, byte[] inData, int len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(addr);
                    // writeByteArray prefixes the length, or writes -1 for null, which the stub
                    // turns back into null.
                    _data.writeByteArray(inData);
                    _data.writeInt(len);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_writeBlock, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.writeBlock(addr, inData, len);
                    }

                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int selectSlot(int slot) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // Slot numbers pass through unchanged; any range check belongs to the
                    // implementation.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(slot);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_selectSlot, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.selectSlot(slot);
                    }

                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getType, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.getType();
                    }

                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The mode value passes through unchanged; any range check belongs to the
                    // implementation.
                    _data.writeInt(mode);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setMode, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.setMode(mode);
                    }

                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPin, _data, _reply, 0);
                    if ((_status == false) && (sDefaultImpl != null)) {
                        return sDefaultImpl.getPin();
                    }

                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    /**
     * Returns 0 from every call and null from asBinder, and never touches the arrays. It can be
     * registered with Stub.setDefaultImpl as the fallback.
     */
    class DefaultIAT24CxxCard implements IAT24CxxCard {
        @Override
        public int open() throws RemoteException {
            return 0;
        }

        @Override
        public int close() throws RemoteException {
            return 0;
        }

        @Override
        public int readBlock(int addr, int len, byte[] outData) throws RemoteException {
            return 0;
        }

        @Override
        public int writeBlock(int addr, byte[] inData, int len) throws RemoteException {
            return 0;
        }

        @Override
        public int selectSlot(int slot) throws RemoteException {
            return 0;
        }

        @Override
        public int getType() throws RemoteException {
            return 0;
        }

        @Override
        public int setMode(int mode) throws RemoteException {
            return 0;
        }

        @Override
        public int getPin() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
