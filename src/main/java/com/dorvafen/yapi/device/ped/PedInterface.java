/*
 * Defines a Binder remote-call contract for a device service that takes key systems, indexes,
 * modes and byte arrays and returns status codes, flags or byte arrays, together with the two ends
 * that carry those calls between processes. A client turns an IBinder into this interface through
 * PedStub.asInterface. That returns the local object when the service is in the same process, and
 * otherwise a PedProxy that packs each call into a Parcel, sends it with a numeric transaction
 * code and unpacks the reply. On the service side, a subclass of PedStub receives the Parcel in
 * onTransact, reads the arguments in the same order, calls its own implementation and writes the
 * result back. Proxy and stub must agree on each code, each argument order and the interface
 * token; when the remote does not handle a code, the proxy falls back to one process-wide default
 * registered through setDefaultImpl.
 */
package com.dorvafen.yapi.device.ped;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a proxy forwards it over Binder; int results come
 * back exactly as the service returned them, and boolean results travel as 1 or 0.
 */
public interface PedInterface extends IInterface {

    /**
     * Sent as transaction 1 with both ints in parameter order; the reply carries one int that the
     * proxy reads as true for any nonzero value.
     */
    boolean checkStatus(int keySystem, int algMode) throws RemoteException;

    /**
     * Sent as transaction 14; both arrays are copied to the service one way only, so anything the
     * service writes into data or key never reaches the caller's arrays, and only the int result
     * returns.
     */
    int encryptBlock(int keySystem, int blockType, byte[] data, byte[] key) throws RemoteException;

    /**
     * Transaction 15; two ints go out and one int comes back, with no arrays involved.
     */
    int queryValue(int keySystem, int dataType) throws RemoteException;

    /**
     * As with encryptBlock, data and key go in only; a null array is written as null and arrives
     * as null on the service side.
     */
    int processBlock(int mode, byte[] data, byte[] key) throws RemoteException;

    /**
     * Same one-way array handling as processBlock, with index sent between mode and data.
     */
    int processBlockWithIndex(int mode, int index, byte[] data, byte[] key) throws RemoteException;

    /**
     * The only method whose array argument travels both ways: result is sent with its contents,
     * and after the call the service's copy is written back and copied into the caller's array in
     * place.
     */
    int computeDigest(int i, byte[] input, byte[] result) throws RemoteException;

    /**
     * Transaction 5; three ints then data and key, all in only, with an int result.
     */
    int processBlockWithFlags(int mode, int index, int flags, byte[] data, byte[] key) throws RemoteException;

    /**
     * result is an output buffer: its contents are never sent, only its length, and the service
     * fills a fresh array of that length which is then copied back into result.
     */
    int exchangeData(int mode, int type, int length, byte[] data, byte[] iv, byte[] result) throws RemoteException;

    /**
     * The returned array is newly built from the reply, or null when the service returned null.
     */
    byte[] readData(int addr, int length) throws RemoteException;

    /**
     * Takes no arguments; the call carries only the interface token.
     */
    boolean format() throws RemoteException;

    /**
     * Same output-buffer handling of result as exchangeData, with index sent between type and
     * length.
     */
    int exchangeDataIndexed(int mode, int type, int index, int length, byte[] data, byte[] iv, byte[] result) throws RemoteException;

    /**
     * data is sent in only; the boolean comes back as an int that is nonzero for true.
     */
    boolean verifyKey(int keyId, byte[] data) throws RemoteException;

    /**
     * Same shape as verifyKey under its own transaction code, 11.
     */
    boolean verifyMac(int keyId, byte[] mac) throws RemoteException;

    /**
     * Returns a new array read from the reply, or null when the service returned null.
     */
    byte[] getKeyInfo(int keyIndex) throws RemoteException;

    /**
     * Same shape as getKeyInfo under transaction code 13.
     */
    byte[] getCertificate(int certId) throws RemoteException;


    /**
     * Service-side base: a subclass implements the interface methods and, being a Binder, can be
     * handed out as an IBinder; onTransact unpacks each incoming call and dispatches it to those
     * methods.
     */
    abstract class PedStub extends Binder implements PedInterface {

        /**
         * Interface token written by each proxy call and checked by each stub case; it must match
         * exactly on both sides, and it is also the key that queryLocalInterface looks up.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.ped.IPed";
        /**
         * Codes shared by proxy and stub, numbered apart from the order the methods are declared;
         * a new method needs an unused code used in both the switch and the proxy, and changing an
         * existing value breaks calls from any process still using the old one.
         */
        static final int TRANSACTION_checkStatus = 1;
        static final int TRANSACTION_processBlock = 2;
        static final int TRANSACTION_processBlockWithIndex = 3;
        static final int TRANSACTION_computeDigest = 4;
        static final int TRANSACTION_processBlockWithFlags = 5;
        static final int TRANSACTION_exchangeData = 6;
        static final int TRANSACTION_readData = 7;
        static final int TRANSACTION_format = 8;
        static final int TRANSACTION_exchangeDataIndexed = 9;
        static final int TRANSACTION_verifyKey = 10;
        static final int TRANSACTION_verifyMac = 11;
        static final int TRANSACTION_getKeyInfo = 12;
        static final int TRANSACTION_getCertificate = 13;
        static final int TRANSACTION_encryptBlock = 14;
        static final int TRANSACTION_queryValue = 15;

        /**
         * Construct the stub at attach it to the interface.
         */
        public PedStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns
            // this instance, which is how asInterface recognises a same-process service.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dorvafen.yapi.device.ped.IPed interface,
         * generating a proxy if needed.
         */
        public static PedInterface asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the attached interface only for a local Binder
            // registered with this descriptor; for a binder living in another process it returns
            // null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also rejects a local object attached under the same descriptor
            // that does not implement this interface.
            if (((iin != null) && (iin instanceof PedInterface))) {
                return ((PedInterface) iin);
            }
            // Remote case: each call on the proxy is marshalled and blocks until the reply
            // arrives, since every transact here passes flags 0.
            return new PedInterface.PedStub.PedProxy(obj);
        }

        /**
         * Returns true only for the first non-null impl; a null impl returns false and leaves the
         * slot empty, so a later non-null impl can still be set.
         */
        public static boolean setDefaultImpl(PedInterface impl) {
            // The default implementation can only be set once
            if (PedStub.PedProxy.sDefaultImpl != null) {
                return false;
            }
            // Null is rejected so that the proxies' null check on getDefaultImpl keeps meaning
            // that no fallback exists.
            if (impl != null) {
                PedStub.PedProxy.sDefaultImpl = (PedInterface) impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has stored an implementation.
         */
        public static PedInterface getDefaultImpl() {
            return (PedProxy.sDefaultImpl);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder object that clients receive.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Framework query for the interface name, answered before any token check; the
                // reply holds only the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_checkStatus: {
                    // enforceInterface throws SecurityException when the token written by the
                    // caller differs from DESCRIPTOR, so a mismatched peer fails here before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    int _arg1;
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    boolean _result = this.checkStatus(_arg0, _arg1);
                    // The header must come before the result because the proxy calls readException
                    // before reading anything else.
                    reply.writeNoException();
                    // Booleans are encoded as 1 or 0 in a single int.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_processBlock: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    byte[] _arg1;
                    byte[] _arg2;
                    _arg0 = data.readInt();
                    // data is read before key because the proxy wrote them in that order; swapping
                    // these reads would swap the arrays silently.
                    _arg1 = data.createByteArray();
                    _arg2 = data.createByteArray();
                    int _result = this.processBlock(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Dispatch goes by code, not by position in the switch, so code 14 can appear
                // here.
                case TRANSACTION_encryptBlock: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    int _arg1;
                    byte[] _arg2;
                    byte[] _arg3;
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    _arg2 = data.createByteArray();
                    _arg3 = data.createByteArray();
                    int _result = this.encryptBlock(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                // Two ints in, one int out, mirroring the proxy's queryValue.
                case TRANSACTION_queryValue: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    int _arg1;
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    int _result = this.queryValue(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                // mode and index are read before the two arrays, matching the proxy's write order.
                case TRANSACTION_processBlockWithIndex: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    int _arg1;
                    byte[] _arg2;
                    byte[] _arg3;
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    _arg2 = data.createByteArray();
                    _arg3 = data.createByteArray();
                    int _result = this.processBlockWithIndex(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // Unlike the other array cases, the second array is written back after the result.
                case TRANSACTION_computeDigest: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    byte[] _arg1;
                    byte[] _arg2;
                    _arg0 = data.readInt();
                    _arg1 = data.createByteArray();
                    // createByteArray fills _arg2 with the contents the caller sent, so the
                    // implementation can both read it and write into it.
                    _arg2 = data.createByteArray();
                    int _result = this.computeDigest(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // After the int result, the same array the implementation received is written
                    // back with any changes it made; the proxy reads in this order, result then
                    // array.
                    reply.writeByteArray(_arg2);
                    return true;
                }
                // Three ints precede the two arrays; reading them in any other order misassigns
                // mode, index and flags.
                case TRANSACTION_processBlockWithFlags: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    int _arg1;
                    int _arg2;
                    byte[] _arg3;
                    byte[] _arg4;
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    _arg2 = data.readInt();
                    _arg3 = data.createByteArray();
                    _arg4 = data.createByteArray();
                    int _result = this.processBlockWithFlags(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // The last argument is an output buffer passed by length alone; see the length
                // handling below.
                case TRANSACTION_exchangeData: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    int _arg1;
                    int _arg2;
                    byte[] _arg3;
                    byte[] _arg4;
                    byte[] _arg5;
                    int _result_len;
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    _arg2 = data.readInt();
                    _arg3 = data.createByteArray();
                    _arg4 = data.createByteArray();
                    // Only the length of the caller's output buffer arrives, never its contents.
                    _result_len = data.readInt();
                    // A negative length stands for a null buffer: the proxy sends -1 when result
                    // is null, so the implementation receives null, while a length of 16 gives a
                    // zeroed 16-byte array for it to fill.
                    if (_result_len < 0) {
                        _arg5 = null;
                    } else {
                        _arg5 = new byte[_result_len];
                    }
                    int _result = this.exchangeData(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The filled buffer follows the int result; a null buffer is written as null.
                    reply.writeByteArray(_arg5);
                    return true;
                }
                // The implementation's array is returned whole as the reply, with no
                // caller-supplied buffer.
                case TRANSACTION_readData: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    int _arg1;
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    byte[] _result = this.readData(_arg0, _arg1);
                    reply.writeNoException();
                    // The returned array is written as is, including null.
                    reply.writeByteArray(_result);
                    return true;
                }
                // No arguments to read; only the token is checked.
                case TRANSACTION_format: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.format();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Four ints, two input arrays, then the output length, in the same order the proxy
                // writes them.
                case TRANSACTION_exchangeDataIndexed: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    int _arg1;
                    int _arg2;
                    int _arg3;
                    byte[] _arg4;
                    byte[] _arg5;
                    byte[] _arg6;
                    int _result_len;
                    _arg0 = data.readInt();
                    _arg1 = data.readInt();
                    _arg2 = data.readInt();
                    _arg3 = data.readInt();
                    _arg4 = data.createByteArray();
                    _arg5 = data.createByteArray();
                    // As in exchangeData, only the output buffer's length arrives here, and a
                    // negative value yields null.
                    _result_len = data.readInt();
                    if (_result_len < 0) {
                        _arg6 = null;
                    } else {
                        _arg6 = new byte[_result_len];
                    }
                    int _result = this.exchangeDataIndexed(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The buffer the implementation filled goes back after the int result.
                    reply.writeByteArray(_arg6);
                    return true;
                }
                // The array is input only; nothing is written back except the boolean as an int.
                case TRANSACTION_verifyKey: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    byte[] _arg1;
                    _arg0 = data.readInt();
                    _arg1 = data.createByteArray();
                    boolean _result = this.verifyKey(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Same shape as verifyKey, dispatched to verifyMac.
                case TRANSACTION_verifyMac: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    byte[] _arg1;
                    _arg0 = data.readInt();
                    _arg1 = data.createByteArray();
                    boolean _result = this.verifyMac(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // The single int selects what the implementation returns; the array goes back as
                // the whole reply.
                case TRANSACTION_getKeyInfo: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _result = this.getKeyInfo(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                // Same shape as getKeyInfo, dispatched to getCertificate.
                case TRANSACTION_getCertificate: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _result = this.getCertificate(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
            // returns false for the rest; the proxy takes that false as the cue to use the default
            // implementation.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client end for a service in another process: each method packs its arguments into a
         * fresh Parcel in declared order, transacts with the matching code and unpacks the reply;
         * it keeps no per-call state, so one instance can serve repeated calls.
         */
        private static class PedProxy implements PedInterface {

            /**
             * Static, so one fallback is shared by every proxy in the process; setDefaultImpl
             * stores it and each proxy method reads it when transact returns false.
             */
            public static PedInterface sDefaultImpl;
            /**
             * Binder of the remote service; asBinder returns it, so the proxy hands out the
             * original binder rather than itself.
             */
            private IBinder mRemote;

            PedProxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                // Reports the same token that the stub checks and that each call writes first.
                return PedStub.DESCRIPTOR;
            }

            @Override
            public boolean checkStatus(int keySystem, int algMode) throws RemoteException {
                // Both parcels come from the Parcel pool and go back in finally on every path,
                // including the fallback return and any exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    // The token must be written first because enforceInterface on the stub reads
                    // it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keySystem);
                    _data.writeInt(algMode);
                    // transact returns false when the remote did not handle the code; with flags 0
                    // it waits until the reply has been written into _reply.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_checkStatus,
                            _data, _reply, 0);
                    // The fallback is used only when the code was not handled and a default is
                    // registered, and its result is returned without touching _reply.
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().checkStatus(keySystem, algMode);
                    }
                    // readException rethrows an exception the service wrote in place of the
                    // no-exception header, before any result is read.
                    _reply.readException();
                    // Any nonzero int is taken as true, matching the stub's 1 or 0 encoding.
                    _result = (0 != _reply.readInt());
                    return _result;
                } finally {
                    // Recycled after the return value has been computed, so _reply must not be
                    // read after this point.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int encryptBlock(int keySystem, int blockType, byte[] data, byte[] key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keySystem);
                    _data.writeInt(blockType);
                    _data.writeByteArray(data);
                    _data.writeByteArray(key);
                    // Uses code 14; the stub reads keySystem, blockType, data and key in this same
                    // order.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_encryptBlock, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().encryptBlock(keySystem, blockType,
                                data, key);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int queryValue(int keySystem, int dataType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keySystem);
                    _data.writeInt(dataType);
                    // Only the two ints travel; the reply holds the header and one int.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_queryValue, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().queryValue(keySystem, dataType);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int processBlock(int mode, byte[] data, byte[] key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeByteArray(data);
                    _data.writeByteArray(key);
                    // data then key, matching the two createByteArray calls in the stub case.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_processBlock, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().processBlock(mode, data, key);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int processBlockWithIndex(int mode, int index, byte[] data, byte[] key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeInt(index);
                    _data.writeByteArray(data);
                    _data.writeByteArray(key);
                    // mode and index precede the arrays, as the stub reads them.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_processBlockWithIndex, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().processBlockWithIndex(mode, index, data, key);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int computeDigest(int i, byte[] input, byte[] result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(i);
                    _data.writeByteArray(input);
                    // The contents of result are sent too, so the service sees whatever the caller
                    // put in it.
                    _data.writeByteArray(result);
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_computeDigest, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().computeDigest(i, input, result);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // The stub writes the array back on every handled call, but it is copied into
                    // result only when the caller supplied one; with null it is left unread.
                    if (result != null) {
                        _reply.readByteArray(result);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int processBlockWithFlags(int mode, int index, int flags, byte[] data, byte[] key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeInt(index);
                    _data.writeInt(flags);
                    _data.writeByteArray(data);
                    _data.writeByteArray(key);
                    // flags is the third int, read by the stub after index and before data.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_processBlockWithFlags, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().processBlockWithFlags(mode, index, flags, data, key);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int exchangeData(int mode, int type, int length, byte[] data, byte[] iv, byte[] result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeInt(type);
                    _data.writeInt(length);
                    _data.writeByteArray(data);
                    _data.writeByteArray(iv);
                    // Only the length of result crosses to the service; -1 marks null, matching
                    // the stub's negative-length check.
                    if (result == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(result.length);
                    }
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_exchangeData, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().exchangeData(mode, type, length, data, iv, result);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // Copies the service's filled buffer into the caller's array in place, after
                    // the int result has been read.
                    _reply.readByteArray(result);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] readData(int addr, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(addr);
                    _data.writeInt(length);
                    // addr and length are sent as plain ints; no buffer is supplied, since the
                    // reply builds its own array.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_readData, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().readData(addr, length);
                    }
                    _reply.readException();
                    // createByteArray builds a new array from the reply, or returns null when the
                    // service returned null.
                    _result = _reply.createByteArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean format() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, since format takes no arguments.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_format, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().format();
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int exchangeDataIndexed(int mode, int type, int index, int length, byte[] data, byte[] iv, byte[] result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeInt(type);
                    _data.writeInt(index);
                    _data.writeInt(length);
                    _data.writeByteArray(data);
                    _data.writeByteArray(iv);
                    // Same length-only encoding as exchangeData, written after data and iv.
                    if ((result == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(result.length);
                    }
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_exchangeDataIndexed, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().exchangeDataIndexed(mode, type, index, length, data, iv, result);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // Fills the caller's result in place from the stub's returned buffer.
                    _reply.readByteArray(result);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean verifyKey(int keyId, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyId);
                    _data.writeByteArray(data);
                    // keyId and data are sent one way; only the boolean comes back.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_verifyKey, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().verifyKey(keyId, data);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean verifyMac(int keyId, byte[] mac) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyId);
                    _data.writeByteArray(mac);
                    // Transaction 11; the mac array is sent one way only.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_verifyMac, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().verifyMac(keyId, mac);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getKeyInfo(int keyIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyIndex);
                    // The reply holds the header and then one array, with no int result before it.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_getKeyInfo, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().getKeyInfo(keyIndex);
                    }
                    _reply.readException();
                    _result = _reply.createByteArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getCertificate(int certId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(certId);
                    // Same reply layout as getKeyInfo under code 13.
                    boolean _status = mRemote.transact(PedInterface.PedStub.TRANSACTION_getCertificate, _data, _reply, 0);
                    if (!_status && (PedStub.getDefaultImpl() != null)) {
                        return PedStub.getDefaultImpl().getCertificate(certId);
                    }
                    _reply.readException();
                    _result = _reply.createByteArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Implementation that does no work: booleans come back false, ints 0 and arrays null, and no
     * output buffer is filled; it can be passed to setDefaultImpl so unhandled transactions yield
     * these values.
     */
    class PedDefaultImpl implements PedInterface {

        @Override
        public boolean checkStatus(int keySystem, int algMode) throws RemoteException {
            return false;
        }

        @Override
        public int processBlock(int mode, byte[] data, byte[] key) throws RemoteException {

            return 0;
        }

        @Override
        public int processBlockWithIndex(int mode, int index, byte[] data, byte[] key) throws RemoteException {
            return 0;
        }

        @Override
        public int computeDigest(int i, byte[] input, byte[] result) throws RemoteException {

            return 0;
        }

        @Override
        public int processBlockWithFlags(int mode, int index, int flags, byte[] data, byte[] key) throws RemoteException {
            return 0;
        }

        @Override
        public int exchangeData(int mode, int type, int length, byte[] data, byte[] iv, byte[] result) throws RemoteException {
            return 0;
        }

        @Override
        public byte[] readData(int addr, int length) throws RemoteException {
            return null;
        }

        @Override
        public boolean format() throws RemoteException {
            return false;
        }

        @Override
        public int exchangeDataIndexed(int mode, int type, int index, int length, byte[] data, byte[] iv, byte[] result) throws RemoteException {
            return 0;
        }

        @Override
        public boolean verifyKey(int keyId, byte[] data) throws RemoteException {
            return false;
        }

        @Override
        public boolean verifyMac(int keyId, byte[] mac) throws RemoteException {
            return false;
        }

        @Override
        public byte[] getKeyInfo(int keyIndex) throws RemoteException {
            return null;
        }

        @Override
        public byte[] getCertificate(int certId) throws RemoteException {
            return null;
        }

        @Override
        public int encryptBlock(int keySystem, int blockType, byte[] data, byte[] key) throws RemoteException {
            return 0;
        }

        @Override
        public int queryValue(int keySystem, int dataType) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // Has no binder, so it cannot be passed to another process or wrapped by asInterface.
            return null;
        }
    }
}
