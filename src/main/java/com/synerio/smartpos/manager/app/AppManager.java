/*
 * Declares a Binder service that registers install and delete observers against a package name and
 * returns usage data. That data comes either as platform UsageStats for one package or as
 * UsageInfo records for a pair of start and end longs. AppManagerStub is extended by the service
 * and decodes each call in onTransact, turning incoming observer binders back into
 * AppInstallObserver or AppDeleteObserver objects. AppManagerProxy encodes the same fields for a
 * remote binder. Observers cross as binders, so the service can call them back through their own
 * proxies.
 */
package com.synerio.smartpos.manager.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import android.app.usage.UsageStats;

import java.util.List;

public interface AppManager extends IInterface {
    void registerInstallObserver(String pkgName, AppInstallObserver observer, String extra) throws RemoteException;

    void registerDeleteObserver(String pkgName, AppDeleteObserver observer) throws RemoteException;

    void registerInstallObserverWithFlag(String pkgName, AppInstallObserver observer, boolean flag) throws RemoteException;

    List<UsageStats> getUsageStatsList(String pkgName) throws RemoteException;

    List<UsageInfo> queryUsageInfo(long start, long end) throws RemoteException;

    abstract class AppManagerStub extends Binder implements AppManager {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.app.IAppManager";
        /**
         * These codes must match the literal case labels 1 to 5 in onTransact.
         */
        static final int TRANSACTION_registerInstallObserver = 1;
        static final int TRANSACTION_registerDeleteObserver = 2;
        static final int TRANSACTION_registerInstallObserverWithFlag = 3;
        static final int TRANSACTION_getUsageStatsList = 4;
        static final int TRANSACTION_queryUsageInfo = 5;

        public AppManagerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AppManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof AppManager) ? (AppManager) iin : new AppManagerProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String PKG_NAME = DESCRIPTOR;
            switch (code) {
                // Fields are read in exactly the proxy's write order: name, observer binder, extra
                // string.
                case 1:
                    data.enforceInterface(PKG_NAME);
                    String pkgName = data.readString();
                    // A null binder yields a null observer. A binder from another process becomes
                    // an AppInstallObserverProxy whose calls go back to the registering process.
                    AppInstallObserver observer = AppInstallObserver.AppInstallObserverStub.asInterface(data.readStrongBinder());
                    String extra = data.readString();
                    this.registerInstallObserver(pkgName, observer, extra);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(PKG_NAME);
                    pkgName = data.readString();
                    // Uses the delete observer's own asInterface, because its descriptor differs
                    // from the install observer's.
                    AppDeleteObserver observer2 = AppDeleteObserver.AppDeleteObserverStub.asInterface(data.readStrongBinder());
                    this.registerDeleteObserver(pkgName, observer2);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(PKG_NAME);
                    pkgName = data.readString();
                    observer = AppInstallObserver.AppInstallObserverStub.asInterface(data.readStrongBinder());
                    int tmpFlag = data.readInt();
                    // Any nonzero int counts as true. The proxy only sends 1 or 0.
                    boolean flag = tmpFlag != 0;
                    this.registerInstallObserverWithFlag(pkgName, observer, flag);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(PKG_NAME);
                    pkgName = data.readString();
                    List<UsageStats> stats = this.getUsageStatsList(pkgName);
                    reply.writeNoException();
                    // writeTypedList writes a count and then each element. A null list is written
                    // as -1, and the proxy's createTypedArrayList then returns null.
                    reply.writeTypedList(stats);
                    return true;
                case 5:
                    data.enforceInterface(PKG_NAME);
                    // The start value must be read before the end value, matching the proxy's
                    // write order.
                    long starttime = data.readLong();
                    long endtime = data.readLong();
                    List<UsageInfo> usageInfos = this.queryUsageInfo(starttime, endtime);
                    reply.writeNoException();
                    reply.writeTypedList(usageInfos);
                    return true;
                case INTERFACE_TRANSACTION:
                    // A descriptor query needs no interface token and returns just this string.
                    reply.writeString(PKG_NAME);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AppManagerProxy implements AppManager {
            private IBinder mRemote;

            AppManagerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return AppManagerStub.DESCRIPTOR;
            }

            public void registerInstallObserver(String pkgName, AppInstallObserver observer, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(AppManagerStub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    // Sends the observer's own binder. A local stub therefore passes as a
                    // reference the service can call back across processes.
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    _data.writeString(extra);
                    this.mRemote.transact(AppManagerStub.TRANSACTION_registerInstallObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerDeleteObserver(String pkgName, AppDeleteObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(AppManagerStub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(AppManagerStub.TRANSACTION_registerDeleteObserver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerInstallObserverWithFlag(String pkgName, AppInstallObserver observer, boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(AppManagerStub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    // The boolean travels as an int, which the stub turns back into a boolean by
                    // comparing with zero.
                    _data.writeInt(flag ? 1 : 0);
                    this.mRemote.transact(AppManagerStub.TRANSACTION_registerInstallObserverWithFlag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public List<UsageStats> getUsageStatsList(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(AppManagerStub.DESCRIPTOR);
                    _data.writeString(pkgName);
                    this.mRemote.transact(AppManagerStub.TRANSACTION_getUsageStatsList, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds each element with UsageStats.CREATOR. The list is returned from
                    // inside try, and finally still recycles both parcels after it is built.
                    List<UsageStats> stats = _reply.createTypedArrayList(UsageStats.CREATOR);
                    return stats;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<UsageInfo> queryUsageInfo(long starttime, long endtime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(AppManagerStub.DESCRIPTOR);
                    _data.writeLong(starttime);
                    _data.writeLong(endtime);
                    this.mRemote.transact(AppManagerStub.TRANSACTION_queryUsageInfo, _data, _reply, 0);
                    _reply.readException();
                    // UsageInfo must expose a CREATOR for this read. The list is fully built
                    // before finally recycles the reply.
                    List<UsageInfo> usageInfos = _reply.createTypedArrayList(UsageInfo.CREATOR);
                    return usageInfos;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
