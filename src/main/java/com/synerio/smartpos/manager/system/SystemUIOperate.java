package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 系统界面操作接口（系统服务 binder 1 号以外的界面服务）
 */
public interface SystemUIOperate extends IInterface {

    void setHomeKeyEnabled(boolean enabled) throws RemoteException;

    boolean setTaskKeyEnabled(boolean enabled) throws RemoteException;

    boolean setPowerKeyEnabled(boolean enabled) throws RemoteException;

    boolean setControlBarDisabled(boolean disabled) throws RemoteException;

    abstract class Stub extends Binder implements SystemUIOperate {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.ISystemUIOperate";

        static final int TRANSACTION_setHomeKeyEnabled = 1;

        static final int TRANSACTION_setTaskKeyEnabled = 2;

        static final int TRANSACTION_setPowerKeyEnabled = 3;

        static final int TRANSACTION_setControlBarDisabled = 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SystemUIOperate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof SystemUIOperate) ? (SystemUIOperate) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements SystemUIOperate {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setHomeKeyEnabled(boolean enabled) throws RemoteException {
                sendFlag(TRANSACTION_setHomeKeyEnabled, enabled, false);
            }

            @Override
            public boolean setTaskKeyEnabled(boolean enabled) throws RemoteException {
                return sendFlag(TRANSACTION_setTaskKeyEnabled, enabled, true);
            }

            @Override
            public boolean setPowerKeyEnabled(boolean enabled) throws RemoteException {
                return sendFlag(TRANSACTION_setPowerKeyEnabled, enabled, true);
            }

            @Override
            public boolean setControlBarDisabled(boolean disabled) throws RemoteException {
                return sendFlag(TRANSACTION_setControlBarDisabled, disabled, true);
            }

            /** answered: the service writes a boolean back */
            private boolean sendFlag(int code, boolean flag, boolean answered) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flag ? 1 : 0);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return answered && reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
