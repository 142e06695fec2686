/*
 * Declares a Binder service that reports a version string, hands out further binders by an int
 * type, and runs int-coded commands on a byte-array input with up to two caller-sized output
 * buffers. A GeneralCallback can also be passed with a command. CloudServiceStub is extended by
 * the service and decodes each transaction in onTransact, and CloudServiceProxy encodes the same
 * fields for clients holding a remote binder. The contents of the output buffers never travel to
 * the service. Only their lengths are sent, the stub allocates fresh arrays of those lengths, and
 * after the call both arrays are sent back and copied into the caller's buffers.
 */
package com.synerio.smartpos.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudService extends IInterface {

    String getVersion() throws RemoteException;

    IBinder getServiceBinder(int type) throws RemoteException;

    int process(int cmd, byte[] input, byte[] out1, byte[] out2) throws RemoteException;

    int processWithCallback(int cmd, byte[] input, byte[] out1, byte[] out2, GeneralCallback callback) throws RemoteException;

    abstract class CloudServiceStub extends Binder implements ICloudService {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.ICloudService";

        /**
         * These codes must match both the literal case labels in onTransact and the literals
         * passed to transact in process and processWithCallback.
         */
        static final int TRANSACTION_getServiceBinder = 1;
        static final int TRANSACTION_getVersion = 2;
        static final int TRANSACTION_process = 3;
        static final int TRANSACTION_processWithCallback = 4;

        public CloudServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloudService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A binder from this process resolves to the service object itself, any other
                // binder is wrapped in a proxy, and a null binder yields null.
                return (iin != null && iin instanceof ICloudService) ? (ICloudService) iin : new CloudServiceStub.CloudServiceProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String PKG_NAME = DESCRIPTOR;
            IBinder binder;
            switch (code) {
                case 1:
                    data.enforceInterface(PKG_NAME);
                    int type = data.readInt();
                    // The returned binder is written back untyped, so the client must know which
                    // interface belongs to each type value.
                    binder = this.getServiceBinder(type);
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case 2:
                    data.enforceInterface(PKG_NAME);
                    String verison = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(verison);
                    return true;
                case 3:
                    data.enforceInterface(PKG_NAME);
                    int cmd = data.readInt();
                    byte[] input = data.createByteArray();
                    byte[] output1 = null;
                    byte[] output2 = null;
                    // A negative length means the caller passed no output buffer
                    int out1_len = data.readInt();
                    if (out1_len < 0) {
                        output1 = null;
                    } else {
                        // Example: a caller passing a 16-byte buffer sends 16, and process
                        // receives a new zero-filled 16-byte array rather than the caller's
                        // contents.
                        output1 = new byte[out1_len];
                    }

                    int out2_len = data.readInt();
                    if (out2_len < 0) {
                        output2 = null;
                    } else {
                        output2 = new byte[out2_len];
                    }

                    // The service fills output1 and output2 in place, and those same arrays are
                    // what goes back in the reply.
                    int result = this.process(cmd, input, output1, output2);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // A null array is written as a -1 length, which the proxy's readOutput
                    // consumes. The order int, output1, output2 must match the proxy's reads.
                    reply.writeByteArray(output1);
                    reply.writeByteArray(output2);
                    return true;
                case 4:
                    data.enforceInterface(PKG_NAME);
                    cmd = data.readInt();
                    input = data.createByteArray();
                    output1 = null;
                    output2 = null;
                    out1_len = data.readInt();
                    if (out1_len < 0) {
                        output1 = null;
                    } else {
                        output1 = new byte[out1_len];
                    }

                    out2_len = data.readInt();
                    if (out2_len < 0) {
                        output2 = null;
                    } else {
                        output2 = new byte[out2_len];
                    }

                    // The callback binder is read after both lengths because the proxy writes it
                    // last. A null binder gives a null callback.
                    GeneralCallback callback = GeneralCallback.GeneralCallbackStub.asInterface(data.readStrongBinder());
                    result = this.processWithCallback(cmd, input, output1, output2, callback);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(output1);
                    reply.writeByteArray(output2);
                    return true;
                // Answers a descriptor query. This needs no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(PKG_NAME);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class CloudServiceProxy implements ICloudService {
            private IBinder mRemote;

            CloudServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return CloudServiceStub.DESCRIPTOR;
            }

            public IBinder getServiceBinder(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder ret;
                try {
                    _data.writeInterfaceToken(CloudServiceStub.DESCRIPTOR);
                    _data.writeInt(type);
                    this.mRemote.transact(TRANSACTION_getServiceBinder, _data, _reply, 0);
                    _reply.readException();
                    // Holds whatever binder the service wrote, which may be null.
                    ret = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return ret;
            }

            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String ret;
                try {
                    _data.writeInterfaceToken(CloudServiceStub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    // readString returns null if the service wrote a null version.
                    ret = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return ret;
            }

            /** Reads a returned array into out, or skips it in the reply when the caller passed none. */
            private static void readOutput(Parcel reply, byte[] out) {
                if (out != null) {
                    // Parcel.readByteArray requires the returned length to equal out.length and
                    // throws otherwise. It matches here because the stub sized the returned array
                    // from out.length.
                    reply.readByteArray(out);
                } else {
                    // Reading the -1 marker for a null array keeps the reply position aligned, so
                    // the second array is read from the right place.
                    reply.createByteArray();
                }
            }

            public int process(int cmd, byte[] input, byte[] output1, byte[] output2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int ret;
                try {
                    _data.writeInterfaceToken(CloudServiceStub.DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeByteArray(input);
                    // Only the sizes are sent, with -1 standing for no buffer. For example, a
                    // 32-byte output1 and a null output2 send 32 and then -1.
                    if (output1 == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output1.length);
                    }

                    if (output2 == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output2.length);
                    }

                    // 3 is TRANSACTION_process.
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The int result comes before the two arrays in the reply, matching the stub's
                    // write order.
                    int result = _reply.readInt();
                    readOutput(_reply, output1);
                    readOutput(_reply, output2);
                    ret = result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return ret;
            }

            public int processWithCallback(int cmd, byte[] input, byte[] output1, byte[] output2, GeneralCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int ret;
                try {
                    _data.writeInterfaceToken(CloudServiceStub.DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeByteArray(input);
                    if (output1 == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output1.length);
                    }

                    if (output2 == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output2.length);
                    }

                    // A null callback is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // 4 is TRANSACTION_processWithCallback. With flags 0 this blocks until the
                    // service's processWithCallback returns.
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    readOutput(_reply, output1);
                    readOutput(_reply, output2);
                    ret = result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return ret;
            }
        }
    }
}
