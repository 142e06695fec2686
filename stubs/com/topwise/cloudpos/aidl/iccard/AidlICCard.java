// Stand-in for the terminal vendor's device-service interface AidlICCard (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.iccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlICCard extends IInterface {
    abstract class Stub extends Binder implements AidlICCard {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.iccard.AidlICCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlICCard asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlICCard ? (AidlICCard) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean open() throws RemoteException;
    boolean close() throws RemoteException;
    boolean isExist() throws RemoteException;
    byte[] reset(int mode) throws RemoteException;
    byte[] apduComm(byte[] apdu) throws RemoteException;
}
