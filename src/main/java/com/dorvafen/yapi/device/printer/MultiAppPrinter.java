package com.dorvafen.yapi.device.printer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * The printer shared by the applications of the terminal: prints a list of items (text or bitmap)
 * with the settings of the config bundle (typefacePath, graylevel).
 */
public interface MultiAppPrinter extends IInterface {
    void print(List<PrintItem> items, OnPrintListener listener, Bundle config) throws RemoteException;

    abstract class Stub extends Binder implements MultiAppPrinter {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.printer.MultiAppPrinter";

        static final int TRANSACTION_print = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives back its own object; any other is wrapped in a proxy.
         */
        public static MultiAppPrinter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MultiAppPrinter) {
                return (MultiAppPrinter) iin;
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
                case TRANSACTION_print: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PrintItem> _arg0 = data.createTypedArrayList(PrintItem.CREATOR);
                    OnPrintListener _arg1 = OnPrintListener.Stub.asInterface(data.readStrongBinder());
                    Bundle _arg2 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.print(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MultiAppPrinter {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void print(List<PrintItem> items, OnPrintListener listener, Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(items);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_print, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
