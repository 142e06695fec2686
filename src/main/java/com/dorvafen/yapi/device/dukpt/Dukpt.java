package com.dorvafen.yapi.device.dukpt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the device service hands out through DeviceServiceEngine. No caller in this
 * application uses its calls, so it carries none.
 */
public interface Dukpt extends IInterface {
    abstract class DukptStub extends Binder implements Dukpt {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.dukpt.Dukpt";


        public DukptStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives back its own object; any other is wrapped in a proxy.
         */
        public static Dukpt asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof Dukpt) {
                return (Dukpt) iin;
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
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements Dukpt {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
