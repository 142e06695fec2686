// Stand-in for the terminal vendor's device-service interface AidlMagCard (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlMagCard extends IInterface {
    abstract class Stub extends Binder implements AidlMagCard {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.magcard.AidlMagCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlMagCard asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlMagCard ? (AidlMagCard) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean open() throws RemoteException;
    void searchCard(int timeout, MagCardListener listener) throws RemoteException;
    void stopSearch() throws RemoteException;
}
