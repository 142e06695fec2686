package com.pos.sdk.authority;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the method authorisation device. The app makes no call on it.
 */
public interface IMethodAuth extends IInterface {
    abstract class MethodAuthStub extends Binder implements IMethodAuth {
        private static final String DESCRIPTOR = "com.pos.sdk.authority.IMethodAuth";

        public MethodAuthStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static IMethodAuth asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IMethodAuth) {
                return (IMethodAuth) iInterface;
            }
            return new IMethodAuthProxy(binder);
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

        private static class IMethodAuthProxy implements IMethodAuth {
            private final IBinder remote;

            IMethodAuthProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
