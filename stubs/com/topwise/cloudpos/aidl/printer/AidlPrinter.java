// Stand-in for the terminal vendor's device-service interface AidlPrinter (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinter extends IInterface {
    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinter asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlPrinter ? (AidlPrinter) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void addRuiImage(Bitmap bitmap, int offset) throws RemoteException;
    void printRuiQueue(AidlPrinterListener listener) throws RemoteException;
    int getPrinterState() throws RemoteException;
}
