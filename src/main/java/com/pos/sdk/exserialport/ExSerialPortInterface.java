package com.pos.sdk.exserialport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the extension serial port device. The app makes no call on it.
 */
public interface ExSerialPortInterface extends IInterface {
    abstract class ExSerialPortStub extends Binder implements ExSerialPortInterface {
        private static final String DESCRIPTOR = "com.pos.sdk.exserialport.IExSerialPort";

        public ExSerialPortStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static ExSerialPortInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof ExSerialPortInterface) {
                return (ExSerialPortInterface) iInterface;
            }
            return new ExSerialPortInterfaceProxy(binder);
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

        private static class ExSerialPortInterfaceProxy implements ExSerialPortInterface {
            private final IBinder remote;

            ExSerialPortInterfaceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
