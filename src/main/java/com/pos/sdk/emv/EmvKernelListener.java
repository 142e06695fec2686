package com.pos.sdk.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which the kernel reports a transaction started with initialize.
 */
public interface EmvKernelListener extends IInterface {
    abstract class Stub extends Binder implements EmvKernelListener {
        private static final String DESCRIPTOR = "com.pos.sdk.emv.IEmvKernelListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static EmvKernelListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof EmvKernelListener) {
                return (EmvKernelListener) iInterface;
            }
            return new EmvKernelListenerProxy(binder);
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

        private static class EmvKernelListenerProxy implements EmvKernelListener {
            private final IBinder remote;

            EmvKernelListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
