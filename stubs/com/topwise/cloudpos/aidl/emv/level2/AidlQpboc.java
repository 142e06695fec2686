// Stand-in for the terminal vendor's device-service interface AidlQpboc (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.emv.level2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlQpboc extends IInterface {
    abstract class Stub extends Binder implements AidlQpboc {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.emv.level2.AidlQpboc";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlQpboc asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlQpboc ? (AidlQpboc) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

}
