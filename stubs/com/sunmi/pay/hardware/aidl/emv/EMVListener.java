// Stand-in for the callback of the P2 pay service's first EMV interface (not in the tree, not served by a
// registry). Only the in-tree EMVOpt binder code names it (passing it as a binder); no caller implements it.
package com.sunmi.pay.hardware.aidl.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface EMVListener extends IInterface {

    abstract class Stub extends Binder implements EMVListener {
        private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.emv.EMVListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** In process only: the local listener registered on the binder. */
        public static EMVListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof EMVListener ? (EMVListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
