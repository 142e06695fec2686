// Stand-in for the terminal vendor's device-service interface AidlBuzzer (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.buzzer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlBuzzer extends IInterface {
    abstract class Stub extends Binder implements AidlBuzzer {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.buzzer.AidlBuzzer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlBuzzer asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlBuzzer ? (AidlBuzzer) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void beep(int mode, int duration) throws RemoteException;
}
