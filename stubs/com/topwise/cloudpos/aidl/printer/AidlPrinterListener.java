// Stand-in for the terminal vendor's device-service interface AidlPrinterListener (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {
    abstract class Stub extends Binder implements AidlPrinterListener {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.printer.AidlPrinterListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinterListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlPrinterListener ? (AidlPrinterListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onPrintFinish() throws RemoteException;
    void onError(int errorCode) throws RemoteException;
}
