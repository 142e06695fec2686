// Stand-in for the terminal vendor's device-service interface AidlRFCard (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlRFCard extends IInterface {
    abstract class Stub extends Binder implements AidlRFCard {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.rfcard.AidlRFCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlRFCard asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlRFCard ? (AidlRFCard) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean open() throws RemoteException;
    boolean close() throws RemoteException;
    boolean isExist() throws RemoteException;
    int getCardType() throws RemoteException;
    byte[] reset(int cardType) throws RemoteException;
    byte[] apduComm(byte[] apdu) throws RemoteException;
}
