/*
 * Defines a Binder IPC contract for card operations: open, close and eight byte-buffer commands,
 * along with the stub, proxy and no-op classes that carry it between processes. A client calls
 * asInterface on an IBinder. In the same process it gets the local object; otherwise it gets a
 * proxy that writes the interface token, the send array and the receive length into a Parcel and
 * calls transact. On the service side, onTransact in a NTagCardStub subclass checks the token,
 * allocates a receive array of the requested length, runs the implementation and writes the array
 * back, and the proxy copies it into the caller's buffer. If the remote does not handle a code and
 * a process-wide default implementation is registered, the proxy calls that instead.
 */
package com.dorvafen.yapi.card.industry;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a caller may hold a proxy whose calls cross
 * processes. The byte-buffer methods return nothing and hand results back by filling recvBuf,
 * whose length the caller fixes.
 */
public interface NTagCard extends IInterface{

    /**
     * Across processes the boolean travels as an int, 1 for true and 0 for false.
     */
    public boolean open() throws RemoteException;

    public boolean close() throws RemoteException;
    // 传输
    void transmitFrame(byte[] sendBuf, byte[] recvBuf) throws RemoteException;

    /**
     * Same shape as transmitFrame: sendBuf carries the request, and recvBuf, sized by the caller,
     * is filled with the reply.
     */
    void readBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException;

    void writeBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException;

    void authenticateBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException;

    void readPages(byte[] sendBuf, byte[] recvBuf) throws RemoteException;

    void writePages(byte[] sendBuf, byte[] recvBuf) throws RemoteException;

    void readSector(byte[] sendBuf, byte[] recvBuf) throws RemoteException;

    void writeSector(byte[] sendBuf, byte[] recvBuf) throws RemoteException;

    /**
     * Base class for a service-side implementation. A subclass supplies the interface methods, and
     * this class decodes incoming transactions into calls on them. Its static helpers also build
     * the client view of a binder and hold the shared fallback implementation.
     */
    public static abstract class NTagCardStub extends Binder implements NTagCard{

        /**
         * The proxy writes this as the interface token, and enforceInterface checks it on every
         * call, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.industry.NTagCard";
        /**
         * Transaction codes shared by proxy and stub. Each proxy method sends one and onTransact
         * switches on it, so a code must not be renumbered on one side only. Starting at 1 places
         * them at Binder's first user call code.
         */
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_close = 2;
        static final  int TRANSACTION_transmitFrame = 3;
        static final  int TRANSACTION_readBlock = 4;
        static final  int TRANSACTION_writeBlock = 5;
        static final  int TRANSACTION_authenticateBlock = 6;
        static final  int TRANSACTION_readPages = 7;
        static final  int TRANSACTION_writePages = 8;
        static final  int TRANSACTION_readSector = 9;
        static final  int TRANSACTION_writeSector = 10;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it. That is how
         * asInterface returns the object itself to callers in the same process.
         */
        public NTagCardStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder lives in this process and implements
         * NTagCard, it returns that object directly. Otherwise it wraps the binder in a new proxy,
         * so calls are marshalled through transact.
         */
        public static NTagCard asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof NTagCard
                        ? (NTagCard) iInterface
                        : new NTagCard.NTagCardStub.NTagCardProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so the object handed to other processes is this
            // instance.
            return this;
        }

        /**
         * Handles one incoming call. For each known code it checks the token, unpacks arguments in
         * the order the proxy wrote them, calls the matching method, then writes a no-exception
         * header followed by the result. Returning true marks the call as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            String descriptor = DESCRIPTOR;
            boolean result = false;
            // INTERFACE_TRANSACTION is Binder's descriptor query. It is answered with the
            // descriptor string alone, without a token check.
            if(code != INTERFACE_TRANSACTION) {
                switch(code) {
                    case TRANSACTION_open:
                        // Throws SecurityException if the caller did not write this interface's
                        // token, before any argument is read.
                        data.enforceInterface(descriptor);
                        result = this.open();
                        // The no-exception header must come before the result because the proxy
                        // calls readException before reading anything else.
                        reply.writeNoException();
                        // true is sent as 1 and false as 0; the proxy turns any nonzero value back
                        // into true.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_close:
                        data.enforceInterface(descriptor);
                        result = this.close();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case TRANSACTION_transmitFrame:
                        data.enforceInterface(descriptor);
                        // Reads the request bytes, then the receive length the proxy wrote. A
                        // negative length, which the proxy sends as -1 for a null buffer, yields a
                        // null array; any other length yields a zeroed array of that size.
                        // Example: a caller's 16-byte buffer arrives as 16, and the implementation
                        // fills a new 16-byte array.
                        byte[] transmitFrameByte = data.createByteArray();
                        int transmitFrameLength = data.readInt();
                        byte[] transmitFrameByteRecv = transmitFrameLength < 0 ? (byte[]) null : new byte[transmitFrameLength];
                        this.transmitFrame(transmitFrameByte, transmitFrameByteRecv);
                        reply.writeNoException();
                        // The array is sent back whole and the proxy copies it into the caller's
                        // recvBuf. The implementation must therefore write into this array, since
                        // assigning a new one to its parameter is not seen here.
                        reply.writeByteArray(transmitFrameByteRecv);
                        return true;
                    case TRANSACTION_readBlock:
                        data.enforceInterface(descriptor);
                        // Same decoding as transmitFrame; only the method called differs, and the
                        // remaining cases repeat this pattern.
                        byte[] readblockByte = data.createByteArray();
                        int readBlockLength = data.readInt();
                        byte[] readblockByteRecv = readBlockLength < 0 ? null : new byte[readBlockLength];
                        this.readBlock(readblockByte, readblockByteRecv);
                        reply.writeNoException();
                        reply.writeByteArray(readblockByteRecv);
                        return true;
                    case TRANSACTION_writeBlock:
                        data.enforceInterface(descriptor);
                        byte[] writeblockByte = data.createByteArray();
                        int writeBlockLength = data.readInt();
                        byte[] writeblockByteRecv = writeBlockLength < 0 ? null : new byte[writeBlockLength];
                        this.writeBlock(writeblockByte, writeblockByteRecv);
                        reply.writeNoException();
                        reply.writeByteArray(writeblockByteRecv);
                        return true;
                    case TRANSACTION_authenticateBlock:
                        data.enforceInterface(descriptor);
                        byte[] authenticateBlockByte = data.createByteArray();
                        int authenticateBlockLength = data.readInt();
                        byte[] authenticateBlockByteRecv = authenticateBlockLength < 0 ? null : new byte[authenticateBlockLength];
                        this.authenticateBlock(authenticateBlockByte, authenticateBlockByteRecv);
                        reply.writeNoException();
                        reply.writeByteArray(authenticateBlockByteRecv);
                        return true;
                    case TRANSACTION_readPages:
                        data.enforceInterface(descriptor);
                        byte[] readPagesByte = data.createByteArray();
                        int readPagesLength = data.readInt();
                        byte[] readPagesByteRecv = readPagesLength < 0 ? null : new byte[readPagesLength];
                        this.readPages(readPagesByte, readPagesByteRecv);
                        reply.writeNoException();
                        reply.writeByteArray(readPagesByteRecv);
                        return true;
                    case TRANSACTION_writePages:
                        data.enforceInterface(descriptor);
                        byte[] writePagesByte = data.createByteArray();
                        int writePagesLength = data.readInt();
                        byte[] writePagesByteRecv = writePagesLength < 0 ? null : new byte[writePagesLength];
                        this.writePages(writePagesByte, writePagesByteRecv);
                        reply.writeNoException();
                        reply.writeByteArray(writePagesByteRecv);
                        return true;
                    case TRANSACTION_readSector:
                        data.enforceInterface(descriptor);
                        byte[] readSectorByte = data.createByteArray();
                        int readSectorLength = data.readInt();
                        byte[] readSectorByteRecv = readSectorLength < 0 ? null : new byte[readSectorLength];
                        this.readSector(readSectorByte, readSectorByteRecv);
                        reply.writeNoException();
                        reply.writeByteArray(readSectorByteRecv);
                        return true;
                    case TRANSACTION_writeSector:
                        data.enforceInterface(descriptor);
                        byte[] writeSectorByte = data.createByteArray();
                        int writeSectorLength = data.readInt();
                        byte[] writeSectorByteRecv = writeSectorLength < 0 ? null : new byte[writeSectorLength];
                        this.writeSector(writeSectorByte, writeSectorByteRecv);
                        reply.writeNoException();
                        reply.writeByteArray(writeSectorByteRecv);
                        return true;
                    default:
                        // Codes this interface does not define go to Binder, which handles its
                        // built-in codes and otherwise returns false. The proxy treats false as
                        // the signal to try the default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(descriptor);
                return true;
            }
        }

        private static class NTagCardProxy implements NTagCard{
            private IBinder mRemote;
            /**
             * Process-wide fallback shared by every proxy, set through setDefaultImpl and read
             * through getDefaultImpl.
             */
            public static NTagCard sDefaultImpl;

            NTagCardProxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so passing this object on
                // hands over the real connection.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return NTagCardStub.DESCRIPTOR;
            }

            @Override
            public boolean open() throws RemoteException {
                // Two parcels are taken from Android's pool: data carries the request and reply
                // receives the service's answer.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    // The token must be written first, because onTransact checks it with
                    // enforceInterface before reading any argument.
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);

                    // Flags 0 makes this a two-way call that waits for the reply. transact returns
                    // false when the remote did not handle the code. Only then, and only if a
                    // default implementation is registered, is the call handed to it.
                    if (!this.mRemote.transact(NTagCardStub.TRANSACTION_open, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        return NTagCardStub.getDefaultImpl().open();
                    } else {
                        // Rethrows any exception the service reported through its reply header,
                        // before the result int is read.
                        reply.readException();
                        _result = reply.readInt() != 0;
                    }
                } finally {
                    // finally also runs before the early return to the default implementation, so
                    // both parcels are recycled on every path.
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public boolean close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    if (!this.mRemote.transact(NTagCardStub.TRANSACTION_close, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        return NTagCardStub.getDefaultImpl().close();
                    } else {
                        reply.readException();
                        _result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void transmitFrame(byte[] sendBuf, byte[] recvBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    data.writeByteArray(sendBuf);
                    // Only the length of recvBuf is sent, not its contents. -1 stands for null and
                    // makes the service pass a null buffer to its implementation.
                    if(recvBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvBuf.length);
                    }

                    if (!this.mRemote.transact(NTagCardStub.TRANSACTION_transmitFrame, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        NTagCardStub.getDefaultImpl().transmitFrame(sendBuf, recvBuf);
                        return;
                    }

                    reply.readException();
                    // Copies the returned bytes into the caller's array in place.
                    // Parcel.readByteArray expects the received length to equal recvBuf.length.
                    // That holds when the service returns the array it allocated from the length
                    // sent above.
                    reply.readByteArray(recvBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Same marshalling as transmitFrame with the readBlock code. The buffer methods below
             * differ only in the code they send and the fallback method they call.
             */
            @Override
            public void readBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    data.writeByteArray(sendBuf);
                    if(recvBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvBuf.length);
                    }

                    if(!this.mRemote.transact(NTagCardStub.TRANSACTION_readBlock, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        NTagCardStub.getDefaultImpl().readBlock(sendBuf, recvBuf);
                        return;
                    }
                    reply.readException();
                    reply.readByteArray(recvBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    data.writeByteArray(sendBuf);
                    if(recvBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvBuf.length);
                    }

                    if(!this.mRemote.transact(NTagCardStub.TRANSACTION_writeBlock, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        NTagCardStub.getDefaultImpl().writeBlock(sendBuf, recvBuf);
                        return;
                    }

                    reply.readException();
                    reply.readByteArray(recvBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void authenticateBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    data.writeByteArray(sendBuf);
                    if(recvBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvBuf.length);
                    }

                    if(!this.mRemote.transact(NTagCardStub.TRANSACTION_authenticateBlock, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        NTagCardStub.getDefaultImpl().authenticateBlock(sendBuf, recvBuf);
                        return;
                    }

                    reply.readException();
                    reply.readByteArray(recvBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void readPages(byte[] sendBuf, byte[] recvBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    data.writeByteArray(sendBuf);
                    if(recvBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvBuf.length);
                    }

                    if(!this.mRemote.transact(NTagCardStub.TRANSACTION_readPages, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        NTagCardStub.getDefaultImpl().readPages(sendBuf, recvBuf);
                        return;
                    }

                    reply.readException();
                    reply.readByteArray(recvBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void writePages(byte[] sendBuf, byte[] recvBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    data.writeByteArray(sendBuf);
                    if(recvBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvBuf.length);
                    }

                    if(!this.mRemote.transact(NTagCardStub.TRANSACTION_writePages, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        NTagCardStub.getDefaultImpl().writePages(sendBuf, recvBuf);
                        return;
                    }

                    reply.readException();
                    reply.readByteArray(recvBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void readSector(byte[] sendBuf, byte[] recvBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    data.writeByteArray(sendBuf);
                    if(recvBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvBuf.length);
                    }

                    if(!this.mRemote.transact(NTagCardStub.TRANSACTION_readSector, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        NTagCardStub.getDefaultImpl().readSector(sendBuf, recvBuf);
                        return;
                    }

                    reply.readException();
                    reply.readByteArray(recvBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeSector(byte[] sendBuf, byte[] recvBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(NTagCardStub.DESCRIPTOR);
                    data.writeByteArray(sendBuf);
                    if(recvBuf == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvBuf.length);
                    }

                    if(!this.mRemote.transact(NTagCardStub.TRANSACTION_writeSector, data, reply, 0) && NTagCardStub.getDefaultImpl() != null) {
                        NTagCardStub.getDefaultImpl().writeSector(sendBuf, recvBuf);
                        return;
                    }

                    reply.readException();
                    reply.readByteArray(recvBuf);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Registers the fallback only if none is set yet and impl is non-null, and then returns
         * true. A second call, or a null impl, leaves the stored value unchanged and returns
         * false.
         */
        public static boolean setDefaultImpl(NTagCard impl) {
            if(NTagCard.NTagCardStub.NTagCardProxy.sDefaultImpl == null && impl != null) {
                NTagCard.NTagCardStub.NTagCardProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns null until setDefaultImpl succeeds; proxies then skip the fallback.
         */
        public static NTagCard getDefaultImpl() {
            return NTagCard.NTagCardStub.NTagCardProxy.sDefaultImpl;
        }

    }

    // No-op implementation
    class Default implements NTagCard {
        /**
         * Returns false from open and close and leaves recvBuf untouched in every buffer method,
         * so it suits setDefaultImpl where calls should do nothing.
         */
        @Override
        public boolean open() throws RemoteException {
            return false;
        }

        @Override
        public boolean close() throws RemoteException {
            return false;
        }

        @Override
        public void transmitFrame(byte[] sendBuf, byte[] recvBuf) throws RemoteException {}

        @Override
        public void readBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException {}

        @Override
        public void writeBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException {}

        @Override
        public void authenticateBlock(byte[] sendBuf, byte[] recvBuf) throws RemoteException {}

        @Override
        public void readPages(byte[] sendBuf, byte[] recvBuf) throws RemoteException {}

        @Override
        public void writePages(byte[] sendBuf, byte[] recvBuf) throws RemoteException {}

        @Override
        public void readSector(byte[] sendBuf, byte[] recvBuf) throws RemoteException {}

        @Override
        public void writeSector(byte[] sendBuf, byte[] recvBuf) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so it cannot be passed to another process.
            return null;
        }
    }
}
