/*
 * Defines a Binder contract for a key service, with a stub and proxy in the style of generated
 * Android AIDL code. A client gets an implementation from Stub.asInterface: the local object when
 * queryLocalInterface finds one, otherwise a Proxy2 that writes each call's arguments into a
 * Parcel and sends it under one of six transaction codes. On the receiving side Stub.onTransact
 * checks the interface token, reads the arguments back in the exact order the proxy wrote them,
 * calls the matching abstract method and writes the result into the reply. An argument list has to
 * change in the interface method, the proxy and the stub case together, or the two sides will
 * misread each other's parcels.
 */
package com.pos.sdk.dukpt;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pos.sdk.pinpad.PinPadConfig;
import com.pos.sdk.pinpad.PinPadPinCallback;

public interface DukptService extends IInterface {

    byte[] deriveKey(int v, int idx, int flags, int regionId) throws RemoteException;

    /**
     * Arguments go on the wire in declared order; DukptClient passes the algorithm id first and a
     * pin block format second, and the stub forwards both positionally.
     */
    void loadKey(int KeyIndex,
                 int algoId,
                 PinPadConfig params,
                 PinPadPinCallback callback) throws RemoteException;


    byte[] encrypt(int algoId, int keySlot, byte mode, byte[] data) throws RemoteException;

    int verifyMac(int algorithmId, int keySlot, byte[] data, byte[] mac) throws RemoteException;

    byte[] crypt(int algoId, int keyIdx, byte[] data, boolean encrypt) throws RemoteException;

    /**
     * The first array, the boolean, the second array and the Bundle are sent in that order; either
     * array and the Bundle may be null.
     */
    byte[] cryptBundle(int algoId, int b, byte[] bundleData, boolean rotate, byte[] reverse, Bundle forward) throws RemoteException;


    /**
     * Server side: a service subclasses Stub, implements the six methods and hands out the Stub
     * itself as its binder.
     */
    abstract class Stub extends Binder implements DukptService
    {
        /**
         * Codes 1 to 6 must match between proxy and stub; they are the only codes onTransact
         * handles itself apart from the interface query.
         */
        static final int TRANSACTION_DERIVE = 1;

        static final int TRANSACTION_LOAD = 2;

        static final int TRANSACTION_ENCRYPT = 3;

        static final int TRANSACTION_VERIFY = 4;

        static final int TRANSACTION_CRYPT = 5;

        static final int TRANSACTION_CRYPT_BUNDLE = 6;

        /**
         * Interface token written first in every request and checked by enforceInterface; both
         * ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.dukpt.IDukpt";

        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can
            // find it and skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. For a local binder, calls go straight to the
         * implementation with no Parcel; otherwise a new Proxy2 wraps it on each call of this
         * method.
         */
        public static DukptService asInterface(IBinder obj)
        {
            if (obj == null) return null;

            IInterface i_ = obj.queryLocalInterface(DESCRIPTOR);

            if(i_ != null && i_ instanceof DukptService)
            {
                return (DukptService) i_;
            }

            return new Proxy2(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code) {

                // Standard Binder query for the interface name, answered without an interface
                // token check.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_DERIVE:
                {
                    byte[] result = null;

                    // Throws SecurityException if the caller's token does not equal DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The four ints come out in argument order because Java evaluates call
                    // arguments left to right.
                    result = this.deriveKey(data.readInt(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt());

                    // writeNoException comes first so the proxy's readException finds the status
                    // header before the result.
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }

                case TRANSACTION_LOAD:
                {
                    data.enforceInterface(DESCRIPTOR);

                    int algoId = data.readInt();
                    int keyIdx = data.readInt();

                    PinPadConfig params = null;

                    // A 0 marker means the proxy sent null and no PinPadConfig body follows; 1
                    // means the config was parcelled right after it.
                    if (data.readInt() != 0)
                    {
                        params = PinPadConfig.CREATOR.createFromParcel(data);
                    }

                    // The callback binder is read last, matching the proxy, which writes it after
                    // the config.
                    this.loadKey(algoId,
                            keyIdx,
                            params,
                            PinPadPinCallback.PinPadPinCallbackStub.asInterface(data.readStrongBinder()));

                    reply.writeNoException();
                    return true;
                }

                 case TRANSACTION_ENCRYPT: {
                     byte[] result;

                     data.enforceInterface(DESCRIPTOR);
                     // The mode travels as a single byte and the data as a length-prefixed array,
                     // which createByteArray returns as null when the proxy wrote null.
                     result = this.encrypt(data.readInt(),
                            data.readInt(),
                            data.readByte(),
                            data.createByteArray());
                     reply.writeNoException();
                     reply.writeByteArray(result);
                     return true;
                 }

                case TRANSACTION_VERIFY: {
                    int retval;
                    data.enforceInterface(DESCRIPTOR);

                    retval = this.verifyMac(
                            data.readInt(),
                            data.readInt(),
                            data.createByteArray(),
                            data.createByteArray());

                    reply.writeNoException();
                    reply.writeInt(retval);
                    return true;
                }

                case TRANSACTION_CRYPT: {
                    byte retval[];

                    data.enforceInterface(DESCRIPTOR);

                    int keyIndex = data.readInt();
                    int b = data.readInt();
                    byte[] bytes = data.createByteArray();
                    boolean encrypt;

                    // Any non-zero int counts as true; the proxy writes 1 or 0.
                    if (data.readInt() == 0) {
                        encrypt = false;

                    } else {
                        encrypt = true;

                    }

                    retval = this.crypt(keyIndex, b, bytes, encrypt);

                    reply.writeNoException();
                    reply.writeByteArray(retval);
                    return true;
                }

                case TRANSACTION_CRYPT_BUNDLE: {
                    byte[] retval;

                    data.enforceInterface(DESCRIPTOR);
                    int keyIdx = data.readInt();
                    int b = data.readInt();
                    byte[] bytes = data.createByteArray();

                    boolean encrypt;
                    if (data.readInt() == 0) {
                        encrypt = false;
                    } else {
                        encrypt = true;
                    }

                    // The second byte array sits between the boolean and the Bundle marker.
                    byte[] bytes1 = data.createByteArray();
                    Bundle bundle;

                    // Same null-marker scheme as the PinPadConfig in the load case.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }

                    retval = this.cryptBundle(keyIdx, b, bytes, encrypt, bytes1, bundle);

                    reply.writeNoException();
                    reply.writeByteArray(retval);
                    return true;
                }

            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side marshaller: each method obtains two Parcels, writes the token and arguments,
         * makes a blocking transact with flags 0, and recycles both Parcels in finally whether or
         * not the call throws.
         */
        private static class Proxy2 implements DukptService
        {
            private IBinder remote;

            Proxy2(IBinder remote){
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            /**
             * Not part of DukptService; reports the token this proxy writes.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public byte[] deriveKey(int v, int idx, int flags, int regionId) throws RemoteException
            {
                byte[] ret = null;

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(v);
                    data.writeInt(idx);
                    data.writeInt(flags);
                    data.writeInt(regionId);

                    // Flags 0 make this a two-way call that waits for the reply.
                    remote.transact(TRANSACTION_DERIVE, data, reply, 0);

                    // Rethrows an exception the remote side reported, so createByteArray runs only
                    // on success.
                    reply.readException();
                    ret = reply.createByteArray();

                } finally {

                    reply.recycle();
                    data.recycle();
                }

                return ret;
            }

            @Override
            public void loadKey(int KeyIndex, int algoId, PinPadConfig params, PinPadPinCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(KeyIndex);
                    data.writeInt(algoId);

                    // Writes 1 and then the config, or just 0, so the stub knows whether a
                    // PinPadConfig body follows.
                    if (params != null)
                    {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);

                    }
                    else
                    {
                        data.writeInt(0);

                    }

                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    this.remote.transact(TRANSACTION_LOAD, data, reply, 0);
                    reply.readException();

                } finally {

                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] encrypt(int algoId, int keyIdx, byte mode, byte[] data_) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] ret = null;

                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algoId);
                    data.writeInt(keyIdx);
                    // Sent as one byte, matching readByte in the stub.
                    data.writeByte(mode);

                    data.writeByteArray(data_);

                    remote.transact(Stub.TRANSACTION_ENCRYPT, data, reply, 0);

                    reply.readException();
                    ret = reply.createByteArray();

                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int verifyMac(int algorithmId, int keyIndex, byte[] data_, byte[] mac) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i;

                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algorithmId);
                    data.writeInt(keyIndex);

                    // Both arrays go in the order the stub reads them: data first, then the MAC.
                    data.writeByteArray(data_);
                    data.writeByteArray(mac);

                    remote.transact(Stub.TRANSACTION_VERIFY, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();

                    return i;
                } finally {

                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] crypt(int algoId, int keyIdx, byte[] data_, boolean encrypt) throws RemoteException {
                byte[] ret = null;

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algoId);
                    data.writeInt(keyIdx);
                    data.writeByteArray(data_);

                    // Booleans travel as an int, 1 for true and 0 for false.
                    data.writeInt(encrypt ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_CRYPT, data, reply, 0);

                    reply.readException();

                    ret = reply.createByteArray();
                    return ret;

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] cryptBundle(int algoId, int b, byte[] bundleData, boolean rotate, byte[] reverse, Bundle forward) throws RemoteException {

                byte[] ret = null;

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(algoId);
                    data.writeInt(b);

                    data.writeByteArray(bundleData);
                    data.writeInt(rotate ? 1 : 0);
                    data.writeByteArray(reverse);

                    // The Bundle follows the second array, with the same 1/0 null marker the stub
                    // reads.
                    if (forward != null)
                    {
                        data.writeInt(1);
                        forward.writeToParcel(data, 0);

                    }
                    else
                    {
                        data.writeInt(0);

                    }

                    remote.transact(Stub.TRANSACTION_CRYPT_BUNDLE, data, reply, 0);
                    reply.readException();

                    ret = reply.createByteArray();
                    return ret;

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }


}
