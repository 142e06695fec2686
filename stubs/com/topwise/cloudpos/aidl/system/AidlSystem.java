// Stand-in for the terminal vendor's device-service interface AidlSystem (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSystem extends IInterface {
    abstract class Stub extends Binder implements AidlSystem {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.system.AidlSystem";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlSystem asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlSystem ? (AidlSystem) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    String getSerialNo() throws RemoteException;
    String getAndroidKernelVersion() throws RemoteException;
    String getHardWireVersion() throws RemoteException;
    String getCurSdkVersion() throws RemoteException;
    String getSecurityDriverVersion() throws RemoteException;
}
