/*
 * Defines the binder contract for system settings and both ends of its wire. The interface lists
 * twelve remote operations. The stub runs where the service lives: it unpacks arguments from the
 * incoming Parcel, calls the matching abstract method and writes the result. The proxy runs in the
 * client and does the reverse: it packs arguments, sends them under a transaction code and reads
 * the reply. Both ends must agree on the descriptor, every transaction code, and the order and
 * types of values written and read, or calls are rejected or misread. Booleans cross as an int, 1
 * or 0, and are read back as true when nonzero.
 */
package com.pos.sdk.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemSettingService extends IInterface {
    boolean flush() throws RemoteException;

    /**
     * The pkg parameter carries whatever string the caller passes; SystemSettingClient sends a
     * file path here.
     */
    boolean installApk(String pkg) throws RemoteException;

    void installApkWithListener(String pkg, FinishListener listener) throws RemoteException;

    boolean setIdleTimeout(long timeout) throws RemoteException;

    boolean isPackageInstalled(String pkgName) throws RemoteException;

    void deletePackage(String pkgName, FinishListener listener) throws RemoteException;

    void reboot() throws RemoteException;

    boolean registerTouchListener(TouchListener listener) throws RemoteException;

    void shutdown() throws RemoteException;

    void factoryReset() throws RemoteException;

    void clearUserData() throws RemoteException;

    /**
     * The type is a raw integer; SystemSettingClient fills it with a SystemInfoType ordinal.
     */
    String getSystemInfoCode(int type) throws RemoteException;


    /**
     * Base class a service extends. Subclasses supply the twelve operations, and this class turns
     * incoming transactions into calls on them.
     */
    abstract class SystemSettingServiceStub extends Binder implements SystemSettingService {
        /**
         * Token the proxy writes first and the stub checks on every call. A peer built with a
         * different value is rejected by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.sys.ISystemSettingService";
        /**
         * Codes start at 1, the value of FIRST_CALL_TRANSACTION. Proxy and stub share them, so
         * renumbering one breaks peers built with the old numbers.
         */
        static final int TRANSACTION_flush = 1;
        static final int TRANSACTION_installApk = 2;
        static final int TRANSACTION_installApkWithListener = 3;
        static final int TRANSACTION_setIdleTimeout = 4;
        static final int TRANSACTION_isPackageInstalled = 5;
        static final int TRANSACTION_deletePackage = 6;
        static final int TRANSACTION_reboot = 7;
        static final int TRANSACTION_registerTouchListener = 8;
        static final int TRANSACTION_shutdown = 9;
        static final int TRANSACTION_factoryReset = 10;
        static final int TRANSACTION_clearUserData = 11;
        static final int TRANSACTION_getSystemInfoCode = 12;

        public SystemSettingServiceStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it and asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder handle into the interface. Null stays null. A binder living in this
         * process is returned as the stub itself, so calls are direct. Any other binder is wrapped
         * in a proxy that sends transactions.
         */
        public static SystemSettingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                return iInterface != null && iInterface instanceof SystemSettingService
                        ? (SystemSettingService) iInterface
                        : new SystemSettingServiceProxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface-descriptor query by writing DESCRIPTOR; no
                // arguments are read.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    switch (code) {
                        case TRANSACTION_flush:
                            // enforceInterface reads the token the proxy wrote first and throws
                            // SecurityException on a mismatch. Every case calls it before reading
                            // arguments.
                            data.enforceInterface(DESCRIPTOR);
                            boolean flush = flush();
                            // writeNoException must come before the result, because the proxy
                            // calls readException before it reads the value.
                            reply.writeNoException();
                            reply.writeInt(flush ? 1 : 0);
                            return true;
                        case TRANSACTION_installApk:
                            data.enforceInterface(DESCRIPTOR);
                            String pkg = data.readString();
                            boolean installApk = installApk(pkg);
                            reply.writeNoException();
                            reply.writeInt(installApk ? 1 : 0);
                            return true;
                        case TRANSACTION_installApkWithListener:
                            data.enforceInterface(DESCRIPTOR);
                            String pkg1 = data.readString();
                            // Reads the listener as a binder and converts it with FinishListener's
                            // own asInterface, mirroring writeStrongBinder in the proxy.
                            FinishListener listener = FinishListener.FinishListenerStub.asInterface(data.readStrongBinder());
                            installApkWithListener(pkg1, listener);
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_setIdleTimeout:
                            data.enforceInterface(DESCRIPTOR);
                            // Read as a long to match writeLong in the proxy; reading an int would
                            // misalign every later read.
                            long timeout = data.readLong();
                            boolean values = setIdleTimeout(timeout);
                            reply.writeNoException();
                            reply.writeInt(values ? 1 : 0);
                            return true;
                        case TRANSACTION_isPackageInstalled:
                            data.enforceInterface(DESCRIPTOR);
                            String pkgInstalled = data.readString();
                            boolean anIsPackageInstalled = isPackageInstalled(pkgInstalled);
                            reply.writeNoException();
                            reply.writeInt(anIsPackageInstalled ? 1 : 0);
                            return true;
                        case TRANSACTION_deletePackage:
                            data.enforceInterface(DESCRIPTOR);
                            String pkgPkg = data.readString();
                            FinishListener listener1 = FinishListener.FinishListenerStub.asInterface(data.readStrongBinder());
                            deletePackage(pkgPkg, listener1);
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_reboot:
                            data.enforceInterface(DESCRIPTOR);
                            reboot();
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_registerTouchListener:
                            data.enforceInterface(DESCRIPTOR);
                            // A null binder yields a null listener here. A binder from another
                            // process becomes a TouchListenerProxy whose calls travel back over
                            // binder.
                            TouchListener listener2 = TouchListener.TouchListenerStub.asInterface(data.readStrongBinder());
                            boolean rv = registerTouchListener(listener2);
                            reply.writeNoException();
                            reply.writeInt(rv ? 1 : 0);
                            return true;
                        case TRANSACTION_shutdown:
                            data.enforceInterface(DESCRIPTOR);
                            shutdown();
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_factoryReset:
                            data.enforceInterface(DESCRIPTOR);
                            factoryReset();
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_clearUserData:
                            data.enforceInterface(DESCRIPTOR);
                            clearUserData();
                            reply.writeNoException();
                            return true;
                        case TRANSACTION_getSystemInfoCode:
                            data.enforceInterface(DESCRIPTOR);
                            // The integer is passed on unchecked; what each value means is left to
                            // the implementation.
                            int type = data.readInt();
                            String systemInfoCode = getSystemInfoCode(type);
                            reply.writeNoException();
                            // writeString accepts null, and the proxy's readString gives it back
                            // as null.
                            reply.writeString(systemInfoCode);
                            return true;
                        default:
                            // Codes not listed here fall back to Binder's default handling.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        /**
         * Client-side implementation used when the service lives in another process. Each method
         * obtains two Parcels, writes the token and then the arguments, and runs a blocking
         * transaction. Both Parcels are recycled in finally, even when the call throws.
         */
        private static class SystemSettingServiceProxy implements SystemSettingService {
            /**
             * Handle to the remote service; asBinder returns it, so the proxy can be passed on as
             * a binder again.
             */
            private IBinder mRemote;

            SystemSettingServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                boolean flag;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the thread waits until the reply
                    // parcel is filled.
                    mRemote.transact(TRANSACTION_flush, data, reply, 0);
                    // Rethrows any exception the service recorded in the reply, before the result
                    // is read.
                    reply.readException();
                    // Any nonzero int counts as true, matching the stub's 1/0 encoding.
                    flag = reply.readInt() != 0;
                    _result = flag;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean installApk(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                boolean flag;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match the stub's reads: token first, then this string.
                    data.writeString(pkg);
                    mRemote.transact(TRANSACTION_installApk, data, reply, 0);
                    reply.readException();
                    flag = reply.readInt() != 0;
                    _result = flag;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void installApkWithListener(String pkg, FinishListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    // A null listener is written as a null binder instead of calling asBinder on
                    // null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_installApkWithListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setIdleTimeout(long timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                boolean flag;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timeout);
                    mRemote.transact(TRANSACTION_setIdleTimeout, data, reply, 0);
                    reply.readException();
                    flag = reply.readInt() != 0;
                    _result = flag;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPackageInstalled(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                boolean flag;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_isPackageInstalled, data, reply, 0);
                    reply.readException();
                    flag = reply.readInt() != 0;
                    _result = flag;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deletePackage(String pkgName, FinishListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_deletePackage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reboot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_reboot, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public boolean registerTouchListener(TouchListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean flag;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder so that the service side can call it back across
                    // processes.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerTouchListener, _data, _reply, 0);
                    _reply.readException();
                    flag = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                // Returned after the finally block. When no exception escapes, flag has been
                // assigned.
                return flag;
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_shutdown, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void factoryReset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_factoryReset, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearUserData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_clearUserData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSystemInfoCode(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String info;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    mRemote.transact(TRANSACTION_getSystemInfoCode, data, reply, 0);
                    reply.readException();
                    info = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return info;
            }
        }
    }
}
