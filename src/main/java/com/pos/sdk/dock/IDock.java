package com.pos.sdk.dock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the K9 dock device. The app makes no call on it.
 */
public interface IDock extends IInterface {
    abstract class DockStub extends Binder implements IDock {
        private static final String DESCRIPTOR = "com.pos.sdk.dock.IDock";

        public DockStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static IDock asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IDock) {
                return (IDock) iInterface;
            }
            return new IDockProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int _code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            switch (_code) {
                case INTERFACE_TRANSACTION:
                    _reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class IDockProxy implements IDock {
            private final IBinder remote;

            IDockProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
