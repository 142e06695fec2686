// Stand-in for the terminal vendor's device-service interface AidlPsam (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.psam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPsam extends IInterface {
    abstract class Stub extends Binder implements AidlPsam {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.psam.AidlPsam";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPsam asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlPsam ? (AidlPsam) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

}
