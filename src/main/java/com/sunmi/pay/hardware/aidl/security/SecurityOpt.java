/*
 * Defines a binder contract of thirty-three numbered calls, most taking byte arrays and returning
 * an int, along with the two ends that carry those calls between processes. A client turns an
 * IBinder into a SecurityOpt through Stub.asInterface. In the serving process it gets the Stub
 * subclass itself; elsewhere it gets a Proxy2, which writes each argument into a Parcel, sends it
 * under a fixed transaction code and reads the answer back. Stub.onTransact reads the same fields
 * in the same order, calls the matching abstract method, and writes the int or String result
 * followed by any output arrays. A single fallback implementation, shared by all proxies, can take
 * over when a transaction reports that it was not handled.
 */
package com.sunmi.pay.hardware.aidl.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callers see only these methods. Each declares RemoteException because, through a proxy, the call
 * crosses a process boundary and the remote side can fail or report an exception.
 */
public interface SecurityOpt extends IInterface
{
    /**
     * Server-side base class. A service subclasses Stub, implements the abstract methods and hands
     * the instance out, so clients in other processes reach it through its Binder. Stub implements
     * SecurityOpt but leaves every operation abstract, so onTransact only unpacks arguments and
     * dispatches to whatever the subclass provides. Incoming transactions from other processes run
     * on binder threads, so a subclass may see concurrent calls.
     */
    public static abstract class Stub extends Binder implements SecurityOpt
    {
        /**
         * Identifies this interface on both ends. attachInterface registers it, the proxy writes
         * it as the first item of each request, and enforceInterface checks it before any argument
         * is read. Proxy2 repeats the same literal instead of using this field, so a rename has to
         * change every copy or the token check will reject requests.
         */
        private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.security.SecurityOpt";
        /**
         * Transaction codes, listed alphabetically rather than by number. They cover 1 to 33 with
         * no gap or duplicate. Proxy2 passes these numbers to transact as literals, so renumbering
         * one here also means changing the matching proxy call; a client built against the old
         * numbers would otherwise land in a different case of onTransact.
         */
        static final int TRANSACTION_calcCmac = 33;
        static final int TRANSACTION_calcHash = 26;
        static final int TRANSACTION_checkData = 13;
        static final int TRANSACTION_checkHash = 27;
        static final int TRANSACTION_computeMac = 29;
        static final int TRANSACTION_computeSignature = 6;
        static final int TRANSACTION_decodeData = 16;
        static final int TRANSACTION_decryptData = 30;
        static final int TRANSACTION_decryptWithSlot = 18;
        static final int TRANSACTION_deriveKey = 12;
        static final int TRANSACTION_encodeData = 15;
        static final int TRANSACTION_encryptBlocks = 19;
        static final int TRANSACTION_encryptData = 1;
        static final int TRANSACTION_encryptWithSlot = 17;
        static final int TRANSACTION_exportKey = 21;
        static final int TRANSACTION_fetchData = 2;
        static final int TRANSACTION_fetchKeyData = 3;
        static final int TRANSACTION_finishCipher = 32;
        static final int TRANSACTION_generateKey = 20;
        static final int TRANSACTION_getDataByName = 4;
        static final int TRANSACTION_getInfo = 9;
        static final int TRANSACTION_getState = 11;
        static final int TRANSACTION_getStatus = 7;
        static final int TRANSACTION_getVersion = 10;
        static final int TRANSACTION_importKey = 22;
        static final int TRANSACTION_loadSecureData = 23;
        static final int TRANSACTION_processPair = 28;
        static final int TRANSACTION_signBlocks = 24;
        static final int TRANSACTION_updateCipher = 31;
        static final int TRANSACTION_verifyBlocks = 25;
        static final int TRANSACTION_verifyData = 5;
        static final int TRANSACTION_verifyMac = 8;
        static final int TRANSACTION_wrapData = 14;
        
        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it in the
         * same process. asInterface can then return it directly and skip the proxy and all parcel
         * marshalling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Returns null for a null binder. When the binder was registered by a Stub in the caller's
         * process, the object itself is returned and calls become plain Java calls: arrays are
         * passed by reference, so an implementation fills output buffers in place. Otherwise each
         * call wraps the binder in a fresh Proxy2, so two calls yield two distinct proxy objects
         * that share one remote.
         */
        public static SecurityOpt asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only if one was attached under this exact
            // descriptor in this process. A binder from another process yields null here and falls
            // through to the proxy.
            final IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof SecurityOpt) {
                return (SecurityOpt)queryLocalInterface;
            }
            return new Proxy2(binder);
        }
        
        /**
         * Installs the fallback that every Proxy2 uses when transact returns false. Only the first
         * non-null value is accepted; a null argument, or any call after a success, leaves the
         * field as it is and returns false. Example: setDefaultImpl(a) returns true, then
         * setDefaultImpl(b) returns false and proxies keep delegating to a.
         */
        public static boolean setDefaultImpl(final SecurityOpt defaultImpl) {
            if (Proxy2.sDefaultImpl == null && defaultImpl != null) {
                Proxy2.sDefaultImpl = defaultImpl;
                return true;
            }
            return false;
        }
        
        /**
         * Each proxy method reads this right after transact returns false. It returns null until
         * setDefaultImpl has succeeded once.
         */
        public static SecurityOpt getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }
        
        /**
         * A Stub is its own Binder, so the object a service hands out is this instance.
         * asInterface on it finds the local object again.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Each case mirrors one Proxy2 method. It checks the interface token, reads arguments in
         * exactly the order the proxy wrote them, calls the subclass, and then writes a
         * no-exception header, the result and any output arrays. The header must come first
         * because the proxy calls readException before readInt. Codes not listed go to
         * Binder.onTransact, which handles the platform's standard codes and otherwise returns
         * false, so the transaction counts as not handled.
         */
        @Override
        public boolean onTransact(final int code, final Parcel parcel, final Parcel reply, final int flags) throws RemoteException {
            final String descriptor = DESCRIPTOR;
            // IBinder.INTERFACE_TRANSACTION: answer with the interface descriptor
            if (code == 1598968902) {
                reply.writeString(descriptor);
                return true;
            }

            // Out buffers arrive as their length only; a negative length stands for null.
            switch (code) {
                // Reads four arrays, the int step, the sig array and finally the out length,
                // matching the write order in Proxy2.verifyBlocks. The arrays handed to the
                // implementation are new copies made from the parcel, so changes to key, iv, data,
                // limit or sig never reach the caller.
                case TRANSACTION_verifyBlocks: {
                    parcel.enforceInterface(descriptor);
                    final byte[] key = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final byte[] data = parcel.createByteArray();
                    final byte[] limit = parcel.createByteArray();
                    final int step = parcel.readInt();
                    final byte[] sig = parcel.createByteArray();
                    // Only the size of the caller's buffer arrives here, and the new array starts
                    // zero-filled. Bytes the implementation leaves unset therefore come back as
                    // zeros and replace the caller's original contents. Example: a 16-byte caller
                    // buffer sends 16, a 16-byte zero array is passed to verifyBlocks, and all 16
                    // bytes return in the reply.
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    // The result int is written ahead of the array because the proxy reads the int
                    // first and then copies the array into the caller's buffer. Swapping these two
                    // writes would misalign the reply.
                    final int result = this.verifyBlocks(key, iv, data, limit, step, sig, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // The wire layout is identical to verifyBlocks field for field; only the code and
                // the method called differ. The parcel content alone cannot distinguish the two
                // calls, so the code number is the only thing that selects signing over verifying.
                case TRANSACTION_signBlocks: {
                    parcel.enforceInterface(descriptor);
                    final byte[] key = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final byte[] data = parcel.createByteArray();
                    final byte[] limit = parcel.createByteArray();
                    final int step = parcel.readInt();
                    final byte[] sig = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.signBlocks(key, iv, data, limit, step, sig, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // Reads three plain ints before the out length. No byte data comes in, so the only
                // bytes that travel are those the implementation writes into the newly allocated
                // buffer.
                case TRANSACTION_loadSecureData: {
                    parcel.enforceInterface(descriptor);
                    final int index = parcel.readInt();
                    final int type = parcel.readInt();
                    final int length = parcel.readInt();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.loadSecureData(index, type, length, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // Same layout as the exportKey and fetchData cases: an int, one input array, then
                // the out length. These three differ only by code, so the case label is all that
                // chooses the operation.
                case TRANSACTION_importKey: {
                    parcel.enforceInterface(descriptor);
                    final int index = parcel.readInt();
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.importKey(index, data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // The caller's buffer size decides how many bytes can come back, because the
                // implementation receives an array of exactly that length and that whole array is
                // written to the reply.
                case TRANSACTION_exportKey: {
                    parcel.enforceInterface(descriptor);
                    final int index = parcel.readInt();
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.exportKey(index, data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // Reads index and type as ints, then the iv array and the out length, in the order
                // Proxy2.generateKey writes them.
                case TRANSACTION_generateKey: {
                    parcel.enforceInterface(descriptor);
                    final int index = parcel.readInt();
                    final int type = parcel.readInt();
                    final byte[] iv = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.generateKey(index, type, iv, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // This case has no output array; the int result is the only thing returned. The
                // boolean arrives as an int, and any non-zero value reads as true. data is a copy
                // built from the parcel, so anything the implementation writes into it stays in
                // this process.
                case TRANSACTION_encryptBlocks: {
                    parcel.enforceInterface(descriptor);
                    final byte[] key = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final byte[] data = parcel.createByteArray();
                    final int offset = parcel.readInt();
                    final int length = parcel.readInt();
                    final int blockSize = parcel.readInt();
                    final boolean flag = parcel.readInt() != 0;
                    final int encryptBlocks = this.encryptBlocks(key, iv, data, offset, length, blockSize, flag);
                    reply.writeNoException();
                    reply.writeInt(encryptBlocks);
                    return true;
                }
                case TRANSACTION_encryptWithSlot: {
                    parcel.enforceInterface(descriptor);
                    // The arguments are read inside the call expression. Java evaluates arguments
                    // left to right, so the int slot is read before the array, which matches the
                    // proxy's write order. Reordering the parameters of encryptWithSlot would
                    // silently change the read order.
                    final int encryptWithSlot = this.encryptWithSlot(parcel.readInt(), parcel.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(encryptWithSlot);
                    return true;
                }
                // Unlike the encryptWithSlot case, this one allocates an out buffer from the sent
                // length and returns it after the result.
                case TRANSACTION_decryptWithSlot: {
                    parcel.enforceInterface(descriptor);
                    final int slot = parcel.readInt();
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.decryptWithSlot(slot, data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // Reads seven values; the last is an int turned into a boolean. The proxy writes
                // them as index, data, iv, mode, type, length, flag, and any change to the order
                // on one side has to be copied to the other. Only the int result is sent back.
                case TRANSACTION_encryptData: {
                    parcel.enforceInterface(descriptor);
                    final int index = parcel.readInt();
                    final byte[] data = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final int mode = parcel.readInt();
                    final int type = parcel.readInt();
                    final int length = parcel.readInt();
                    final boolean flag = parcel.readInt() != 0;
                    final int result = this.encryptData(index, data, iv, mode, type, length, flag);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // Follows the common out-buffer pattern: inputs first, then the out length, and in
                // the reply the result followed by the filled buffer.
                case TRANSACTION_fetchData: {
                    parcel.enforceInterface(descriptor);
                    final int index = parcel.readInt();
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.fetchData(index, data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // Two ints come before the data array here, one more than in fetchData, so the two
                // cases cannot share reading code even though their replies look alike.
                case TRANSACTION_fetchKeyData: {
                    parcel.enforceInterface(descriptor);
                    final int index = parcel.readInt();
                    final int type = parcel.readInt();
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.fetchKeyData(index, type, data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // The name arrives through readString. A null name written by the proxy comes back
                // as null, so the implementation receives null and has to accept it.
                case TRANSACTION_getDataByName: {
                    parcel.enforceInterface(descriptor);
                    final String name = parcel.readString();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.getDataByName(name, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // Takes one array and answers with a bare int. Nothing is written back into the
                // caller's array.
                case TRANSACTION_verifyData: {
                    parcel.enforceInterface(descriptor);
                    final int verifyData = this.verifyData(parcel.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(verifyData);
                    return true;
                }
                case TRANSACTION_computeSignature: {
                    parcel.enforceInterface(descriptor);
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.computeSignature(data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // No argument follows the token; the implementation's int is the whole reply after
                // the exception header.
                case TRANSACTION_getStatus: {
                    parcel.enforceInterface(descriptor);
                    final int status = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }
                // The two createByteArray calls in the argument list run left to right, so data is
                // read before mac, just as Proxy2.verifyMac writes them.
                case TRANSACTION_verifyMac: {
                    parcel.enforceInterface(descriptor);
                    final int verifyMac = this.verifyMac(parcel.createByteArray(), parcel.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(verifyMac);
                    return true;
                }
                // A String result goes out with writeString, so a null returned by the
                // implementation is read back as null by the proxy.
                case TRANSACTION_getInfo: {
                    parcel.enforceInterface(descriptor);
                    final String info = this.getInfo(parcel.readInt());
                    reply.writeNoException();
                    reply.writeString(info);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    parcel.enforceInterface(descriptor);
                    final String version = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                }
                // Same shape as getStatus: only the token comes in and an int goes out.
                case TRANSACTION_getState: {
                    parcel.enforceInterface(descriptor);
                    final int state = this.getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                // type is read with readByte to pair with the proxy's writeByte, the only
                // single-byte field in the interface. It is followed by an int, a string and the
                // out length.
                case TRANSACTION_deriveKey: {
                    parcel.enforceInterface(descriptor);
                    final byte type = parcel.readByte();
                    final int index = parcel.readInt();
                    final String name = parcel.readString();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.deriveKey(type, index, name, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                case TRANSACTION_checkData: {
                    parcel.enforceInterface(descriptor);
                    final int checkData = this.checkData(parcel.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(checkData);
                    return true;
                }
                // Both arrays are read in argument order, key then wrapped. The int result is the
                // only reply data, so wrapped is never returned to the caller.
                case TRANSACTION_wrapData: {
                    parcel.enforceInterface(descriptor);
                    final int wrapData = this.wrapData(parcel.createByteArray(), parcel.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(wrapData);
                    return true;
                }
                // The only input is the out length, so the implementation simply fills a
                // zero-initialised buffer of the caller's chosen size. Example: a caller passing
                // new byte[32] gets 32 bytes back, with zeros wherever the implementation wrote
                // nothing.
                case TRANSACTION_encodeData: {
                    parcel.enforceInterface(descriptor);
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.encodeData(out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                case TRANSACTION_decodeData: {
                    parcel.enforceInterface(descriptor);
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.decodeData(data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // The only case with two out buffers. Their lengths are read in order, out1 then
                // out2, and each is null when negative independently of the other. The reply
                // carries result, out1 and out2 in that order, which the proxy reads back in the
                // same sequence. Example: an 8-byte out1 and a null out2 send 8 and -1, and the
                // reply holds an 8-byte array followed by a null array.
                case TRANSACTION_processPair: {
                    parcel.enforceInterface(descriptor);
                    final byte[] key = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final byte[] data = parcel.createByteArray();
                    final byte[] mac = parcel.createByteArray();
                    final int out1Length = parcel.readInt();
                    final byte[] out1;
                    if (out1Length < 0) {
                        out1 = null;
                    }
                    else {
                        out1 = new byte[out1Length];
                    }
                    final int out2Length = parcel.readInt();
                    final byte[] out2;
                    if (out2Length < 0) {
                        out2 = null;
                    }
                    else {
                        out2 = new byte[out2Length];
                    }
                    final int result = this.processPair(key, iv, data, mac, out1, out2);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out1);
                    reply.writeByteArray(out2);
                    return true;
                }
                // Same layout as the checkHash case: data, iv, then the out length, with the
                // result and the filled buffer returned.
                case TRANSACTION_calcHash: {
                    parcel.enforceInterface(descriptor);
                    final byte[] data = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.calcHash(data, iv, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                case TRANSACTION_checkHash: {
                    parcel.enforceInterface(descriptor);
                    final byte[] data = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.checkHash(data, iv, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // Unlike the other methods with a buffer named out, all five arrays here,
                // including the last, arrive with their contents via createByteArray. Only the int
                // result is written back, so any bytes the implementation puts into the fifth
                // array stay in this process.
                case TRANSACTION_computeMac: {
                    parcel.enforceInterface(descriptor);
                    final int computeMac = this.computeMac(parcel.createByteArray(), parcel.createByteArray(), parcel.createByteArray(), parcel.createByteArray(), parcel.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(computeMac);
                    return true;
                }
                // Two input arrays, then the out length. Output reaches the caller only through
                // that buffer, sized by the caller.
                case TRANSACTION_decryptData: {
                    parcel.enforceInterface(descriptor);
                    final byte[] key = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.decryptData(key, iv, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // The int length sits between iv and data on the wire, whereas in encryptBlocks
                // the ints follow all the arrays. finishCipher uses this same layout.
                case TRANSACTION_updateCipher: {
                    parcel.enforceInterface(descriptor);
                    final byte[] key = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final int length = parcel.readInt();
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.updateCipher(key, iv, length, data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // The wire layout is identical to updateCipher; only the code differs. Nothing
                // here links the two calls or enforces an order between them, so any sequencing is
                // up to the implementation.
                case TRANSACTION_finishCipher: {
                    parcel.enforceInterface(descriptor);
                    final byte[] key = parcel.createByteArray();
                    final byte[] iv = parcel.createByteArray();
                    final int length = parcel.readInt();
                    final byte[] data = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.finishCipher(key, iv, length, data, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // Three input arrays, then the out length, with the usual result-then-buffer
                // reply.
                case TRANSACTION_calcCmac: {
                    parcel.enforceInterface(descriptor);
                    final byte[] key = parcel.createByteArray();
                    final byte[] data = parcel.createByteArray();
                    final byte[] mac = parcel.createByteArray();
                    final int outLength = parcel.readInt();
                    final byte[] out;
                    if (outLength < 0) {
                        out = null;
                    }
                    else {
                        out = new byte[outLength];
                    }
                    final int result = this.calcCmac(key, data, mac, out);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(out);
                    return true;
                }
                // The interface query was already answered above, so this is reached only by codes
                // matching none of the constants.
                default:
                    return super.onTransact(code, parcel, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the service lives in another process. Each method
         * obtains two pooled parcels, writes the token and the arguments, and runs transact with
         * flags 0, which blocks until the reply arrives. It then reads the exception header, the
         * result and any output arrays, and recycles both parcels in finally, so they return to
         * the pool even when readException throws.
         */
        private static class Proxy2 implements SecurityOpt
        {
            /**
             * Static, so a single fallback is shared by every proxy for this interface in the
             * process. In the shown code it is assigned only in Stub.setDefaultImpl.
             */
            public static SecurityOpt sDefaultImpl;

            /**
             * The remote binder that every call is sent through. asBinder hands it back, so
             * passing a proxy's binder to asInterface again yields another proxy for the same
             * service.
             */
            private IBinder mRemote;

            Proxy2(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same literal as Stub.DESCRIPTOR.
             */
            public String getInterfaceDescriptor() {
                return "com.sunmi.pay.hardware.aidl.security.SecurityOpt";
            }

            /**
             * flagValue is a byte but goes out through writeInt, so the wire carries 0 or 1 as a
             * full int, which the Stub reads back with readInt() != 0. length is written between
             * type and the flag, which is the order the Stub expects.
             */
            @Override
            public int encryptData(final int index, final byte[] data, final byte[] iv, final int mode, final int type, final int length, final boolean flag) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(index);
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(iv);
                    parcel.writeInt(mode);
                    parcel.writeInt(type);
                    byte flagValue = 0;
                    parcel.writeInt(length);
                    if (flag) {
                        flagValue = 1;
                    }
                    parcel.writeInt(flagValue);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation is set, is the call handed to it
                    // with the original arguments. Otherwise the reply is parsed, and
                    // readException rethrows any exception the service reported before the result
                    // is read.
                    if (!this.mRemote.transact(1, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().encryptData(index, data, iv, mode, type, length, flag);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Only the buffer's size leaves this process. After the call the caller's own array is
             * updated in place. Example: with out = new byte[8], the parcel carries index, data
             * and 8, and afterwards out holds the 8 bytes the service produced.
             */
            @Override
            public int fetchData(final int index, final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(index);
                    parcel.writeByteArray(data);
                    // Out buffers travel as their length only, -1 for null.
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(2, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().fetchData(index, data, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    // Copies into the caller's array instead of returning a new one.
                    // Parcel.readByteArray requires the incoming length to equal out.length, which
                    // holds when the service writes back the buffer the Stub allocated from that
                    // length.
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Writes index and type before data, matching the extra int the Stub reads in this
             * case.
             */
            @Override
            public int fetchKeyData(final int index, final int type, final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(index);
                    parcel.writeInt(type);
                    parcel.writeByteArray(data);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(3, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().fetchKeyData(index, type, data, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The name goes through writeString, so a null name can be sent. The rest follows the
             * fetchData pattern.
             */
            @Override
            public int getDataByName(final String name, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeString(name);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(4, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDataByName(name, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * An input-only call: the array's bytes are copied into the parcel, and the int answer
             * is all that comes back.
             */
            @Override
            public int verifyData(final byte[] data) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(data);
                    if (!this.mRemote.transact(5, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().verifyData(data);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int computeSignature(final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(data);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(6, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().computeSignature(data, out);
                    }
                    reply.readException();
                    // The result is read before out is filled, which mirrors the Stub's write
                    // order. Reading the array first would take the int as an array length and
                    // misparse the reply.
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Sends only the interface token. getStatus, getVersion and getState are the three
             * calls with no arguments, and all follow this shape.
             */
            @Override
            public int getStatus() throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    if (!this.mRemote.transact(7, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getStatus();
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int verifyMac(final byte[] data, final byte[] mac) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(mac);
                    if (!this.mRemote.transact(8, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().verifyMac(data, mac);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Reads the answer with readString, so a null from the service reaches the caller as
             * null.
             */
            @Override
            public String getInfo(final int index) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(index);
                    if (!this.mRemote.transact(9, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getInfo(index);
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    if (!this.mRemote.transact(10, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVersion();
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    if (!this.mRemote.transact(11, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState();
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Writes a byte, an int, a string and the out length. The Stub's deriveKey case reads
             * exactly this sequence, so changing the type of any field must be done on both sides
             * together.
             */
            @Override
            public int deriveKey(final byte type, final int index, final String name, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByte(type);
                    parcel.writeInt(index);
                    parcel.writeString(name);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(12, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().deriveKey(type, index, name, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int checkData(final byte[] data) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(data);
                    if (!this.mRemote.transact(13, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkData(data);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Input-only: both arrays go out and neither is refreshed from the reply.
             */
            @Override
            public int wrapData(final byte[] key, final byte[] wrapped) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(wrapped);
                    if (!this.mRemote.transact(14, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().wrapData(key, wrapped);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Nothing but the buffer size is sent, and the reply fills out in place.
             */
            @Override
            public int encodeData(final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(15, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().encodeData(out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int decodeData(final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(data);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(16, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().decodeData(data, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * slot and data go out, and data is not refreshed from the reply; the int result is
             * the only output.
             */
            @Override
            public int encryptWithSlot(final int slot, final byte[] data) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(slot);
                    parcel.writeByteArray(data);
                    if (!this.mRemote.transact(17, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().encryptWithSlot(slot, data);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int decryptWithSlot(final int slot, final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(slot);
                    parcel.writeByteArray(data);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(18, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().decryptWithSlot(slot, data, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * As in encryptData, the boolean is widened to an int of 0 or 1, but here the holder
             * is already an int. The write order key, iv, data, offset, length, blockSize, flag
             * matches the Stub's reads exactly.
             */
            @Override
            public int encryptBlocks(final byte[] key, final byte[] iv, final byte[] data, final int offset, final int length, final int blockSize, final boolean flag) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(iv);
                    parcel.writeByteArray(data);
                    parcel.writeInt(offset);
                    parcel.writeInt(length);
                    int flagValue = 0;
                    parcel.writeInt(blockSize);
                    if (flag) {
                        flagValue = 1;
                    }
                    parcel.writeInt(flagValue);
                    if (!this.mRemote.transact(19, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().encryptBlocks(key, iv, data, offset, length, blockSize, flag);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int generateKey(final int index, final int type, final byte[] iv, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(index);
                    parcel.writeInt(type);
                    parcel.writeByteArray(iv);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(20, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().generateKey(index, type, iv, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same wire layout as importKey and fetchData; the transaction code is the only
             * difference.
             */
            @Override
            public int exportKey(final int index, final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(index);
                    parcel.writeByteArray(data);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(21, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().exportKey(index, data, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int importKey(final int index, final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(index);
                    parcel.writeByteArray(data);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(22, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().importKey(index, data, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Three ints come before the out length; the only bytes that travel are those returned
             * into out.
             */
            @Override
            public int loadSecureData(final int index, final int type, final int length, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeInt(index);
                    parcel.writeInt(type);
                    parcel.writeInt(length);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(23, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().loadSecureData(index, type, length, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Writes key, iv, data, limit, step and sig, then the out length. verifyBlocks below
             * writes the same sequence under its own code.
             */
            @Override
            public int signBlocks(final byte[] key, final byte[] iv, final byte[] data, final byte[] limit, final int step, final byte[] sig, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(iv);
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(limit);
                    parcel.writeInt(step);
                    parcel.writeByteArray(sig);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(24, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().signBlocks(key, iv, data, limit, step, sig, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int verifyBlocks(final byte[] key, final byte[] iv, final byte[] data, final byte[] limit, final int step, final byte[] sig, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(iv);
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(limit);
                    parcel.writeInt(step);
                    parcel.writeByteArray(sig);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(25, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().verifyBlocks(key, iv, data, limit, step, sig, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Same layout as checkHash: two input arrays, then the out length.
             */
            @Override
            public int calcHash(final byte[] data, final byte[] iv, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(iv);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(26, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().calcHash(data, iv, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int checkHash(final byte[] data, final byte[] iv, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(iv);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(27, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkHash(data, iv, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * The branch is arranged the other way round from the other methods but behaves the
             * same: the reply is parsed unless transact returned false and a default exists. The
             * two arrays must be read in the order out1, out2 because the Stub writes them in that
             * order, and the lengths were sent in that order too.
             */
            @Override
            public int processPair(final byte[] key, final byte[] iv, final byte[] data, final byte[] mac, final byte[] out1, final byte[] out2) throws RemoteException {
                // The locals are declared up front so that result can be assigned inside the
                // branch and returned after it.
                Parcel parcel;
                int result;
                Parcel reply;
                parcel = Parcel.obtain();
                reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(iv);
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(mac);
                    if (out1 == null){
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(out1.length);
                    }
                    if (out2 == null){
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(out2.length);
                    }
                    if (this.mRemote.transact(28, parcel, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                        reply.readByteArray(out1);
                        reply.readByteArray(out2);
                    } else {
                        return Stub.getDefaultImpl().processPair(key, iv, data, mac, out1, out2);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * out is written with writeByteArray, so its contents travel to the service, and no
             * array is read back; after the call the caller's out holds exactly what it held
             * before. In the same process, asInterface returns the Stub instead, and the
             * implementation then writes straight into the caller's array.
             */
            @Override
            public int computeMac(final byte[] key, final byte[] iv, final byte[] data, final byte[] mac, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(iv);
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(mac);
                    parcel.writeByteArray(out);
                    if (!this.mRemote.transact(29, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().computeMac(key, iv, data, mac, out);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Two input arrays go out with the out size; the caller's buffer is filled from the
             * reply after the result.
             */
            @Override
            public int decryptData(final byte[] key, final byte[] iv, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(iv);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(30, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().decryptData(key, iv, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * length is written between iv and data, matching the Stub's reads for this code.
             * finishCipher below uses the same sequence.
             */
            @Override
            public int updateCipher(final byte[] key, final byte[] iv, final int length, final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(iv);
                    parcel.writeInt(length);
                    parcel.writeByteArray(data);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(31, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateCipher(key, iv, length, data, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int finishCipher(final byte[] key, final byte[] iv, final int length, final byte[] data, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(iv);
                    parcel.writeInt(length);
                    parcel.writeByteArray(data);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(32, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().finishCipher(key, iv, length, data, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Three input arrays, then the out size; the reply's array is copied into out after
             * the result is read.
             */
            @Override
            public int calcCmac(final byte[] key, final byte[] data, final byte[] mac, final byte[] out) throws RemoteException {
                final Parcel parcel = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.security.SecurityOpt");
                    parcel.writeByteArray(key);
                    parcel.writeByteArray(data);
                    parcel.writeByteArray(mac);
                    if (out == null) {
                        parcel.writeInt(-1);
                    }
                    else {
                        parcel.writeInt(out.length);
                    }
                    if (!this.mRemote.transact(33, parcel, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().calcCmac(key, data, mac, out);
                    }
                    reply.readException();
                    final int result = reply.readInt();
                    reply.readByteArray(out);
                    return result;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * Declared inside the interface, so it is implicitly public and static. Every method returns 0
     * or null and writes no array, so output buffers keep whatever the caller put in them.
     * Registering it with Stub.setDefaultImpl makes unhandled proxy calls return these values.
     * asBinder returns null, and asInterface on that null returns null.
     */
    class SecurityOptDefaultImpl implements SecurityOpt
    {
        @Override
        public int encryptData(final int index, final byte[] data, final byte[] iv, final int mode, final int type, final int length, final boolean flag) throws RemoteException {
            return 0;
        }
        
        @Override
        public int fetchData(final int index, final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int fetchKeyData(final int index, final int type, final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int getDataByName(final String name, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int verifyData(final byte[] data) throws RemoteException {
            return 0;
        }
        
        @Override
        public int computeSignature(final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int getStatus() throws RemoteException {
            return 0;
        }
        
        @Override
        public int verifyMac(final byte[] data, final byte[] mac) throws RemoteException {
            return 0;
        }
        
        /**
         * String results default to null rather than an empty string, so callers that reach this
         * fallback must handle null.
         */
        @Override
        public String getInfo(final int index) throws RemoteException {
            return null;
        }
        
        @Override
        public String getVersion() throws RemoteException {
            return null;
        }
        
        @Override
        public int getState() throws RemoteException {
            return 0;
        }
        
        @Override
        public int deriveKey(final byte type, final int index, final String name, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int checkData(final byte[] data) throws RemoteException {
            return 0;
        }
        
        @Override
        public int wrapData(final byte[] key, final byte[] wrapped) throws RemoteException {
            return 0;
        }
        
        @Override
        public int encodeData(final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int decodeData(final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int encryptWithSlot(final int slot, final byte[] data) throws RemoteException {
            return 0;
        }
        
        @Override
        public int decryptWithSlot(final int slot, final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int encryptBlocks(final byte[] key, final byte[] iv, final byte[] data, final int offset, final int length, final int blockSize, final boolean flag) throws RemoteException {
            return 0;
        }
        
        @Override
        public int generateKey(final int index, final int type, final byte[] iv, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int exportKey(final int index, final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int importKey(final int index, final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int loadSecureData(final int index, final int type, final int length, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int signBlocks(final byte[] key, final byte[] iv, final byte[] data, final byte[] limit, final int step, final byte[] sig, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int verifyBlocks(final byte[] key, final byte[] iv, final byte[] data, final byte[] limit, final int step, final byte[] sig, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int calcHash(final byte[] data, final byte[] iv, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int checkHash(final byte[] data, final byte[] iv, final byte[] out) throws RemoteException {
            return 0;
        }
        
        /**
         * Neither out1 nor out2 is written, so both keep the caller's contents when this fallback
         * answers.
         */
        @Override
        public int processPair(final byte[] key, final byte[] iv, final byte[] data, final byte[] mac, final byte[] out1, final byte[] out2) throws RemoteException {
            return 0;
        }
        
        @Override
        public int computeMac(final byte[] key, final byte[] iv, final byte[] data, final byte[] mac, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int decryptData(final byte[] key, final byte[] iv, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int updateCipher(final byte[] key, final byte[] iv, final int length, final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int finishCipher(final byte[] key, final byte[] iv, final int length, final byte[] data, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public int calcCmac(final byte[] key, final byte[] data, final byte[] mac, final byte[] out) throws RemoteException {
            return 0;
        }
        
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Each int result passes through the proxy and Stub unchanged; what a given value means is
     * decided by the implementation.
     */
    int encryptData(int index, byte[] data, byte[] iv, int mode, int type, int length, boolean flag) throws RemoteException;
    /**
     * A parameter named out is a caller-allocated buffer whose length decides how many bytes can
     * come back. Its contents are not sent, except in computeMac.
     */
    int fetchData(int index, byte[] data, byte[] out)       throws RemoteException;
    int fetchKeyData(int index, int type, byte[] data, byte[] out) throws RemoteException;
    int getDataByName(String name, byte[] out)                   throws RemoteException;
    int verifyData(byte[] data)                                  throws RemoteException;
    int computeSignature(byte[] data, byte[] out)                throws RemoteException;
    int getStatus()                                              throws RemoteException;
    int verifyMac(byte[] data, byte[] mac)                       throws RemoteException;
    /**
     * getInfo and getVersion are the only methods returning String; all others return int.
     */
    String getInfo(int index)                                      throws RemoteException;
    String getVersion()                                            throws RemoteException;
    int getState()                                               throws RemoteException;
    /**
     * type is the only byte parameter in the interface.
     */
    int deriveKey(byte type, int index, String name, byte[] out) throws RemoteException;
    int checkData(byte[] data)                                             throws RemoteException;
    int wrapData(byte[] key, byte[] wrapped)            throws RemoteException;
    int encodeData(byte[] out)                                            throws RemoteException;
    int decodeData(byte[] data, byte[] out)                  throws RemoteException;
    int encryptWithSlot(int slot, byte[] data)            throws RemoteException;
    int decryptWithSlot(int slot, byte[] data, byte[] out) throws RemoteException;
    /**
     * offset, length and blockSize are forwarded as plain ints. The proxy and Stub do no range
     * checking, so any check against data.length is left to the implementation.
     */
    int encryptBlocks(byte[] key, byte[] iv, byte[] data, int offset, int length, int blockSize, boolean flag) throws RemoteException;
    int generateKey(int index, int type, byte[] iv, byte[] out) throws RemoteException;
    int exportKey(int index, byte[] data, byte[] out)         throws RemoteException;
    int importKey(int index, byte[] data, byte[] out)         throws RemoteException;
    int loadSecureData(int index, int type, int length, byte[] out) throws RemoteException;
    int signBlocks(byte[] key, byte[] iv, byte[] data, byte[] limit, int step, byte[] sig, byte[] out) throws RemoteException;
    int verifyBlocks(byte[] key, byte[] iv, byte[] data, byte[] limit, int step, byte[] sig, byte[] out) throws RemoteException;
    int calcHash(byte[] data, byte[] iv, byte[] out) throws RemoteException;
    int checkHash(byte[] data, byte[] iv, byte[] out) throws RemoteException;
    /**
     * The only method with two output buffers; both are filled from the reply, out1 first.
     */
    int processPair(byte[] key, byte[] iv, byte[] data, byte[] mac, byte[] out1, byte[] out2) throws RemoteException;
    /**
     * Across processes, its out parameter is sent as contents and is not copied back.
     */
    int computeMac(byte[] key, byte[] iv, byte[] data, byte[] mac, byte[] out) throws RemoteException;
    int decryptData(byte[] key, byte[] iv, byte[] out) throws RemoteException;
    /**
     * updateCipher and finishCipher share one signature and one wire layout. The interface itself
     * sets no order for calling them.
     */
    int updateCipher(byte[] key, byte[] iv, int length, byte[] data, byte[] out) throws RemoteException;
    int finishCipher(byte[] key, byte[] iv, int length, byte[] data, byte[] out) throws RemoteException;
    int calcCmac(byte[] key, byte[] data, byte[] mac, byte[] out) throws RemoteException;
}
