// Stand-in for the terminal vendor's device-service interface GetPinListener (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GetPinListener extends IInterface {
    abstract class Stub extends Binder implements GetPinListener {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.pinpad.GetPinListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GetPinListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof GetPinListener ? (GetPinListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onStopGetPin() throws RemoteException;
    void onTimeout() throws RemoteException;
    void onInputKey(int len, String key) throws RemoteException;
    void onError(int errorCode) throws RemoteException;
    void onConfirmInput(byte[] pinBlock) throws RemoteException;
    void onCancelKeyPress() throws RemoteException;
}
