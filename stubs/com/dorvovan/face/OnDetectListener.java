/*
 * Stand-in for com.dorvovan.face.OnDetectListener, the detection callback (AIDL) of the terminal's
 * separate face recognition service: a result code and the face image found.
 */
package com.dorvovan.face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorvovan.face.entity.FaceImage;

public interface OnDetectListener extends IInterface {
    void onDetect(int result, FaceImage faceImage) throws RemoteException;

    abstract class OnDetectListenerStub extends Binder implements OnDetectListener {
        static final String DESCRIPTOR = "com.dorvovan.face.OnDetectListener";
        static final int TRANSACTION_onDetect = IBinder.FIRST_CALL_TRANSACTION;

        public OnDetectListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onDetect) {
                data.enforceInterface(DESCRIPTOR);
                onDetect(data.readInt(), null);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
