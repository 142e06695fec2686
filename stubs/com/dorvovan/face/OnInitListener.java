/*
 * Stand-in for com.dorvovan.face.OnInitListener, the init callback (AIDL) of the terminal's separate
 * face recognition service: the service reports the result of init through it.
 */
package com.dorvovan.face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnInitListener extends IInterface {
    void onInit(int result) throws RemoteException;

    abstract class OnInitListenerStub extends Binder implements OnInitListener {
        static final String DESCRIPTOR = "com.dorvovan.face.OnInitListener";
        static final int TRANSACTION_onInit = IBinder.FIRST_CALL_TRANSACTION;

        public OnInitListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onInit) {
                data.enforceInterface(DESCRIPTOR);
                onInit(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
