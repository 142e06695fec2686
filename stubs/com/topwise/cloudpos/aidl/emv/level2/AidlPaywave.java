// Stand-in for the terminal vendor's device-service interface AidlPaywave (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.emv.level2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPaywave extends IInterface {
    abstract class Stub extends Binder implements AidlPaywave {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.emv.level2.AidlPaywave";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPaywave asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlPaywave ? (AidlPaywave) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

}
