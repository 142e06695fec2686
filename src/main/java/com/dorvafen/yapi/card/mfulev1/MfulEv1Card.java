/*
 * Defines a Binder IPC contract for a card device and the marshaling code that carries each call
 * between processes. A client gets an object through Stub.asInterface: a Stub in the same process
 * is returned directly, otherwise a Proxy2 packs the call into a Parcel, sends it, and unpacks the
 * reply. On the receiving side, Stub.onTransact reads the arguments back in the same order, calls
 * the concrete implementation, and writes the result. Byte arrays that carry results cross as a
 * length only and come back filled, while key and page-data arrays are sent by content. A static
 * fallback implementation, shared by every proxy, handles calls when the transaction is not
 * handled, and NullMfulEv1Card supplies a do-nothing implementation.
 */
package com.dorvafen.yapi.card.mfulev1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MfulEv1Card extends IInterface {

    /**
     * Server-side base class: a concrete subclass supplies the card methods, and this class turns
     * incoming transactions into calls on them. It is also the Binder object handed to other
     * processes.
     */
    abstract class Stub extends Binder implements MfulEv1Card {

        /**
         * Both ends must use this exact string. Proxy2 writes it as the interface token of every
         * request, and enforceInterface on this side checks it before any argument is read.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.mfulev1.IMFULEv1Card";

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION and form the wire contract
         * shared by Proxy2 and onTransact. Renumbering or reordering them on one side only would
         * make a peer run the wrong method.
         */
        static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_readPage = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_transceiveWithOffset = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_transceive = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_writePage = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_readCounter = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_decrypt = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_authenticate = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_readUid = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_readBlockData = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_authenticateWithKeys = (IBinder.FIRST_CALL_TRANSACTION + 12);

        public Stub() {
            super();
            // Registering the descriptor here lets queryLocalInterface in asInterface find this
            // object when caller and implementation share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder is a local Stub, the object itself is
         * returned and calls run directly, with no Parcel. Any other binder is wrapped in a new
         * Proxy2, so each call on the result is a cross-process transaction.
         */
        public static MfulEv1Card asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof MfulEv1Card) ? (MfulEv1Card) iInterface : new Stub.Proxy2(iBinder);
            }
        }

        /**
         * Only the first non-null implementation is accepted. A null argument, or any call after
         * one has been set, returns false and leaves the stored value unchanged. The value lives
         * in a static field read by every Proxy2 instance.
         */
        public static boolean setDefaultImpl(MfulEv1Card card) {
            if (Stub.Proxy2.sDefaultImpl == null && card != null) {
                Stub.Proxy2.sDefaultImpl = card;
                return true;
            } else {
                return false;
            }
        }

        public static MfulEv1Card getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, reads arguments in exactly the order the matching
         * Proxy2 method wrote them, calls the implementation on this object, then writes the
         * no-exception header followed by the result. Returning true marks the code as handled.
         */
        public boolean onTransact(int action, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (action) {
                // This code is answered with the descriptor string alone, without an
                // interface-token check, and no implementation method is called.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_open:
                    data.enforceInterface(DESCRIPTOR);
                    boolean open = this.open();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; Proxy2 treats any
                    // non-zero value as true.
                    int nOpen = open ? 1 : 0;
                    reply.writeInt(nOpen);
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    boolean close = this.close();
                    reply.writeNoException();
                    int nClose = close ? 1 : 0;
                    reply.writeInt(nClose);
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] version = this.getVersion();
                    reply.writeNoException();
                    reply.writeByteArray(version);
                    return true;
                case TRANSACTION_readPage:
                    data.enforceInterface(DESCRIPTOR);
                    // Only the buffer length arrives, never its contents. The proxy sends -1 for a
                    // null array.
                    int iBlock = data.readInt();
                    int length = data.readInt();
                    byte[] dataReadByte = null;
                    // A negative length leaves the buffer null for the implementation. Otherwise a
                    // fresh zero-filled array of that size is made. For example, a caller's
                    // 16-byte array arrives as 16, becomes new byte[16], and is written back after
                    // the call.
                    if (length >= 0) {
                        dataReadByte = new byte[length];
                    }
                    int readPage = this.readPage(iBlock, dataReadByte);
                    reply.writeNoException();
                    // The int result must precede the array, because Proxy2.readPage reads them in
                    // that order.
                    reply.writeInt(readPage);
                    reply.writeByteArray(dataReadByte);
                    return true;
                case TRANSACTION_transceiveWithOffset:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments arrive as block, offset, then buffer length. Only the buffer's
                    // size crosses; the implementation receives a new zeroed array.
                    int iBlockOffset = data.readInt();
                    int offset = data.readInt();
                    int lengthOffset = data.readInt();
                    byte[] dataTransceiveByteOffset = null;
                    if (lengthOffset >= 0) {
                        dataTransceiveByteOffset = new byte[lengthOffset];
                    }
                    int transceiveWithOffset = this.transceiveWithOffset(iBlockOffset, offset, dataTransceiveByteOffset);
                    reply.writeNoException();
                    reply.writeInt(transceiveWithOffset);
                    reply.writeByteArray(dataTransceiveByteOffset);
                    return true;
                case TRANSACTION_transceive:
                    data.enforceInterface(DESCRIPTOR);
                    // nLen is an ordinary int argument and does not size anything here. The buffer
                    // is sized only by the second int.
                    int nLen = data.readInt();
                    int lengthTransceive = data.readInt();
                    byte[] dataPyte = null;
                    if (lengthTransceive >= 0) {
                        dataPyte = new byte[lengthTransceive];
                    }
                    int transceive = this.transceive(nLen, dataPyte);
                    reply.writeNoException();
                    reply.writeInt(transceive);
                    reply.writeByteArray(dataPyte);
                    return true;
                case TRANSACTION_writePage:
                    data.enforceInterface(DESCRIPTOR);
                    int blockIndex = data.readInt();
                    // Unlike the reading cases, the page data arrives with its contents through
                    // createByteArray. Nothing but the int result is sent back.
                    byte[] blockData = data.createByteArray();
                    int blockCount = data.readInt();
                    int writePage = this.writePage(blockIndex, blockData, blockCount);
                    reply.writeNoException();
                    reply.writeInt(writePage);
                    return true;
                case TRANSACTION_readCounter:
                    data.enforceInterface(DESCRIPTOR);
                    int iCounter = data.readInt();
                    byte[] dataCounter = null;
                    // The counter index is read before the buffer length, matching
                    // Proxy2.readCounter's write order.
                    int lengthCounter = data.readInt();
                    if (lengthCounter >= 0) {
                        dataCounter = new byte[lengthCounter];
                    }
                    int readCounter = this.readCounter(iCounter, dataCounter);
                    reply.writeNoException();
                    reply.writeInt(readCounter);
                    reply.writeByteArray(dataCounter);
                    return true;
                case TRANSACTION_decrypt:
                    data.enforceInterface(DESCRIPTOR);
                    // The key array arrives with its contents first, and only then the output
                    // buffer length. Swapping these reads would misparse the request.
                    byte[] dataKeyDecry = data.createByteArray();
                    byte[] dataOutput = null;
                    int length2 = data.readInt();
                    if (length2 >= 0) {
                        dataOutput = new byte[length2];
                    }
                    int decrypt = this.decrypt(dataKeyDecry, dataOutput);
                    reply.writeNoException();
                    reply.writeInt(decrypt);
                    reply.writeByteArray(dataOutput);
                    return true;
                case TRANSACTION_authenticate:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] authKey = data.createByteArray();
                    byte[] authData = null;
                    int length3 = data.readInt();
                    if (length3 >= 0) {
                        authData = new byte[length3];
                    }
                    int authenticate = this.authenticate(authKey, authData);
                    reply.writeNoException();
                    reply.writeInt(authenticate);
                    reply.writeByteArray(authData);
                    return true;
                case TRANSACTION_readUid:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] dataUid = null;
                    // No index precedes the length here; the request holds only the token and the
                    // buffer size.
                    int uidlenth = data.readInt();
                    if (uidlenth >= 0) {
                        dataUid = new byte[uidlenth];
                    }
                    int readUid = this.readUid(dataUid);
                    reply.writeNoException();
                    reply.writeInt(readUid);
                    reply.writeByteArray(dataUid);
                    return true;
                case TRANSACTION_readBlockData:
                    data.enforceInterface(DESCRIPTOR);
                    int iBlockBlockData = data.readInt();
                    byte[] blockData2 = null;
                    int lengthBlockData = data.readInt();
                    if (lengthBlockData >= 0) {
                        blockData2 = new byte[lengthBlockData];
                    }
                    int readBlockData = this.readBlockData(iBlockBlockData, blockData2);
                    reply.writeNoException();
                    reply.writeInt(readBlockData);
                    reply.writeByteArray(blockData2);
                    return true;
                case TRANSACTION_authenticateWithKeys:
                    data.enforceInterface(DESCRIPTOR);
                    // The two key arrays arrive by content, in order, followed by the result
                    // buffer length. Only that last buffer is returned.
                    byte[] authenticateKey1 = data.createByteArray();
                    byte[] authenticateKey2 = data.createByteArray();
                    int lengthAuthenticateKeys = data.readInt();
                    byte[] authenticateWithKeysData = null;
                    if (lengthAuthenticateKeys >= 0) {
                        authenticateWithKeysData = new byte[lengthAuthenticateKeys];
                    }
                    int authenticateWithKeys = this.authenticateWithKeys(authenticateKey1, authenticateKey2, authenticateWithKeysData);
                    reply.writeNoException();
                    reply.writeInt(authenticateWithKeys);
                    reply.writeByteArray(authenticateWithKeysData);
                    return true;
                default:
                    // Codes that no case handles go to Binder's default handling.
                    return super.onTransact(action, data, reply, flags);
            }
        }

        private static class Proxy2 implements MfulEv1Card {

            /**
             * Static and shared by all proxies. It is set through Stub.setDefaultImpl and
             * consulted only when transact returns false.
             */
            public static MfulEv1Card sDefaultImpl;
            /**
             * The binder that every transaction is sent through; asBinder also returns it.
             */
            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean open() throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                boolean open;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_open, parcelData, parcelReply, 0);
                    // The fallback runs only when transact reports the call was not handled and a
                    // default exists. The early return still passes through finally, so both
                    // Parcels are recycled.
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().open();
                    }

                    // This rethrows any exception the remote recorded. It must be read before the
                    // results, because the stub writes this header first.
                    parcelReply.readException();
                    open = parcelReply.readInt() != 0;
                } finally {
                    // Recycled Parcels go back to a shared pool, so neither may be used after this
                    // point.
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return open;
            }

            @Override
            public boolean close() throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                boolean close;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_close, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().close();
                    }

                    parcelReply.readException();
                    close = parcelReply.readInt() != 0;
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return close;
            }

            @Override
            public byte[] getVersion() throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                byte[] getVersion;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_getVersion, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVersion();
                    }

                    parcelReply.readException();
                    // A new array is created from the reply; it is null if the remote returned a
                    // null array.
                    getVersion = parcelReply.createByteArray();
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return getVersion;
            }

            @Override
            public int readPage(int iBlock, byte[] data) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int readPage;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeInt(iBlock);
                    // A null buffer is sent as length -1, which the stub turns back into a null
                    // buffer for the implementation.
                    if (data == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(data.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_readPage, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readPage(iBlock, data);
                    }

                    parcelReply.readException();
                    readPage = parcelReply.readInt();
                    // The returned bytes reach the caller only by being copied into the caller's
                    // own array. The int return value alone does not carry the data.
                    parcelReply.readByteArray(data);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return readPage;
            }

            @Override
            public int transceiveWithOffset(int iBlock, int offset, byte[] data) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int transceiveWithOffset;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeInt(iBlock);
                    parcelData.writeInt(offset);
                    // Only the length of data goes out; its current contents are not written to
                    // the request.
                    if (data == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(data.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_transceiveWithOffset, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().transceiveWithOffset(iBlock, offset, data);
                    }

                    parcelReply.readException();
                    transceiveWithOffset = parcelReply.readInt();
                    // The remote's buffer overwrites the caller's array in place.
                    parcelReply.readByteArray(data);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return transceiveWithOffset;
            }

            @Override
            public int transceive(int nLen, byte[] inData) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int transceive;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeInt(nLen);
                    // inData's contents are not written to the request, only its length. After the
                    // call, the reply's bytes are copied into inData.
                    if (inData == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(inData.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_transceive, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().transceive(nLen, inData);
                    }

                    parcelReply.readException();
                    transceive = parcelReply.readInt();
                    parcelReply.readByteArray(inData);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return transceive;
            }

            @Override
            public int writePage(int blockIndex, byte[] blockData, int blockCount) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int writePage;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeInt(blockIndex);
                    // Here the page bytes are sent by content, between the two ints, and no array
                    // is read back into blockData.
                    parcelData.writeByteArray(blockData);
                    parcelData.writeInt(blockCount);
                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_writePage, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().writePage(blockIndex, blockData, blockCount);
                    }

                    parcelReply.readException();
                    writePage = parcelReply.readInt();
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return writePage;
            }

            @Override
            public int readCounter(int counterIndex, byte[] dataRead) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int readCounter;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeInt(counterIndex);
                    // As in readPage, the caller's array only sizes the buffer, and the reply
                    // fills it.
                    if (dataRead == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(dataRead.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_readCounter, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readCounter(counterIndex, dataRead);
                    }

                    parcelReply.readException();
                    readCounter = parcelReply.readInt();
                    parcelReply.readByteArray(dataRead);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return readCounter;
            }

            @Override
            public int decrypt(byte[] dataKey, byte[] dataOutput) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int decrypt;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    // The key goes out by content, while dataOutput contributes only its length.
                    // After the call, dataOutput holds the remote's bytes.
                    parcelData.writeByteArray(dataKey);
                    if (dataOutput == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(dataOutput.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_decrypt, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().decrypt(dataKey, dataOutput);
                    }

                    parcelReply.readException();
                    decrypt = parcelReply.readInt();
                    parcelReply.readByteArray(dataOutput);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return decrypt;
            }

            @Override
            public int authenticate(byte[] authkey, byte[] authData) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int authenticate;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    // authkey is sent by content, and authData is treated purely as a result
                    // buffer of the caller's chosen size.
                    parcelData.writeByteArray(authkey);
                    if (authData == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(authData.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_authenticate, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().authenticate(authkey, authData);
                    }

                    parcelReply.readException();
                    authenticate = parcelReply.readInt();
                    parcelReply.readByteArray(authData);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return authenticate;
            }

            @Override
            public int readUid(byte[] uid) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int readUid;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    // The request holds only the UID buffer size. The UID bytes come back into the
                    // caller's array.
                    if (uid == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(uid.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_readUid, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readUid(uid);
                    }

                    parcelReply.readException();
                    readUid = parcelReply.readInt();
                    parcelReply.readByteArray(uid);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return readUid;
            }

            @Override
            public int readBlockData(int iBlock, byte[] data) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int readBlockData;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    // Same buffer protocol as readPage, under a separate transaction code.
                    parcelData.writeInt(iBlock);
                    if (data == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(data.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_readBlockData, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readBlockData(iBlock, data);
                    }

                    parcelReply.readException();
                    readBlockData = parcelReply.readInt();
                    parcelReply.readByteArray(data);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return readBlockData;
            }

            @Override
            public int authenticateWithKeys(byte[] dataKey1, byte[] dataKey2, byte[] dataKeyNum) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                int authenticateWithKeys;
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    // Both key arrays are sent by content in this order, which onTransact relies
                    // on. dataKeyNum only sizes the buffer the reply fills.
                    parcelData.writeByteArray(dataKey1);
                    parcelData.writeByteArray(dataKey2);
                    if (dataKeyNum == null) {
                        parcelData.writeInt(-1);
                    } else {
                        parcelData.writeInt(dataKeyNum.length);
                    }

                    boolean isTransact = this.mRemote.transact(Stub.TRANSACTION_authenticateWithKeys, parcelData, parcelReply, 0);
                    if (!isTransact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().authenticateWithKeys(dataKey1, dataKey2, dataKeyNum);
                    }

                    parcelReply.readException();
                    authenticateWithKeys = parcelReply.readInt();
                    parcelReply.readByteArray(dataKeyNum);
                } finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }

                return authenticateWithKeys;
            }
        }
    }

    /**
     * The result is decoded from the int the stub writes, where any non-zero value means true.
     */
    boolean open() throws RemoteException;

    boolean close() throws RemoteException;

    /**
     * Through Proxy2, this is a new array built from the reply, not a shared one.
     */
    byte[] getVersion() throws RemoteException;

    /**
     * Through Proxy2, outData's length sets the size of the buffer the remote fills, and its prior
     * contents are replaced by the reply.
     */
    int readPage(int iBlock, byte[] outData) throws RemoteException;

    int transceiveWithOffset(int iBlock, int offset, byte[] inData) throws RemoteException;

    /**
     * Through Proxy2, dataPyte is handled as a result buffer: only its length is sent, and the
     * reply fills it.
     */
    int transceive(int nLen, byte[] dataPyte) throws RemoteException;

    /**
     * Of the byte arrays in this interface, only this one and the key arrays of decrypt,
     * authenticate and authenticateWithKeys are sent by content.
     */
    int writePage(int iBlock, byte[] data, int nLen) throws RemoteException;

    int readCounter(int iBlock, byte[] outData) throws RemoteException;

    int decrypt(byte[] inData, byte[] outData) throws RemoteException;

    int authenticate(byte[] inData, byte[] signData) throws RemoteException;

    int readUid(byte[] pbUid) throws RemoteException;

    int readBlockData(int iBlock, byte[] data) throws RemoteException;

    int authenticateWithKeys(byte[] inData, byte[] currentKey, byte[] signData) throws RemoteException;

    /**
     * Do-nothing implementation that never touches the buffers it receives. Each method returns
     * false, null or 0.
     */
    class NullMfulEv1Card implements MfulEv1Card {

        @Override
        public boolean open() throws RemoteException {
            return false;
        }

        @Override
        public boolean close() throws RemoteException {
            return false;
        }

        @Override
        public byte[] getVersion() throws RemoteException {
            return null;
        }

        @Override
        public int readPage(int iBlock, byte[] outData) throws RemoteException {
            return 0;
        }

        @Override
        public int transceiveWithOffset(int iBlock, int offset, byte[] inData) throws RemoteException {
            return 0;
        }

        @Override
        public int transceive(int nLen, byte[] inData) throws RemoteException {
            return 0;
        }

        @Override
        public int writePage(int iBlock, byte[] data, int nLen) throws RemoteException {
            return 0;
        }

        @Override
        public int readCounter(int iBlock, byte[] outData) throws RemoteException {
            return 0;
        }

        @Override
        public int decrypt(byte[] inData, byte[] outData) throws RemoteException {
            return 0;
        }

        @Override
        public int authenticate(byte[] inData, byte[] signData) throws RemoteException {
            return 0;
        }

        @Override
        public int readUid(byte[] pbUid) throws RemoteException {
            return 0;
        }

        @Override
        public int readBlockData(int iBlock, byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public int authenticateWithKeys(byte[] inData, byte[] currentKey, byte[] signData) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // Returns null because this object is not backed by any Binder.
            return null;
        }
    }
}
