// Stand-in for the terminal vendor's device-service interface MagCardListener (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MagCardListener extends IInterface {
    abstract class Stub extends Binder implements MagCardListener {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.magcard.MagCardListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MagCardListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof MagCardListener ? (MagCardListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onTimeout() throws RemoteException;
    void onSuccess(TrackData trackData) throws RemoteException;
    void onGetTrackFail() throws RemoteException;
    void onError(int errorCode) throws RemoteException;
    void onCanceled() throws RemoteException;
}
