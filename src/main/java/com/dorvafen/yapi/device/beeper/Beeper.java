package com.dorvafen.yapi.device.beeper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The device beeper.
 */
public interface Beeper extends IInterface {
    void beep(int mode) throws RemoteException;

    abstract class BeeperStub extends Binder implements Beeper {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.beeper.Beeper";

        static final int TRANSACTION_beep = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public BeeperStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives back its own object; any other is wrapped in a proxy.
         */
        public static Beeper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof Beeper) {
                return (Beeper) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_beep: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.beep(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements Beeper {
            private final IBinder remote;

            Proxy(IBinder remote) {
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
