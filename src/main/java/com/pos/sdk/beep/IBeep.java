package com.pos.sdk.beep;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the terminal's beeper.
 */
public interface IBeep extends IInterface {
    void beep(int mode) throws RemoteException;

    abstract class BeepStub extends Binder implements IBeep {
        private static final String DESCRIPTOR = "com.pos.sdk.beep.IBeep";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_beep = IBinder.FIRST_CALL_TRANSACTION + 0;

        public BeepStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static IBeep asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IBeep) {
                return (IBeep) iInterface;
            }
            return new IBeepProxy(binder);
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
                case TRANSACTION_beep: {
                    _data.enforceInterface(DESCRIPTOR);
                    int mode = _data.readInt();
                    beep(mode);
                    _reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class IBeepProxy implements IBeep {
            private final IBinder remote;

            IBeepProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void beep(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    remote.transact(TRANSACTION_beep, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
