// Stand-in for the terminal vendor's device-service interface AidlLed (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.led;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlLed extends IInterface {
    abstract class Stub extends Binder implements AidlLed {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.led.AidlLed";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlLed asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlLed ? (AidlLed) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean setLed(int led, boolean on) throws RemoteException;
}
