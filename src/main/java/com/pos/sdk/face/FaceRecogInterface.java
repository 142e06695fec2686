package com.pos.sdk.face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the face recognition device. The app makes no call on it.
 */
public interface FaceRecogInterface extends IInterface {
    abstract class FaceRecogStub extends Binder implements FaceRecogInterface {
        private static final String DESCRIPTOR = "com.pos.sdk.face.IFaceRecog";

        public FaceRecogStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static FaceRecogInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof FaceRecogInterface) {
                return (FaceRecogInterface) iInterface;
            }
            return new FaceRecogInterfaceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int _code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            switch (_code) {
                case INTERFACE_TRANSACTION:
                    _reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class FaceRecogInterfaceProxy implements FaceRecogInterface {
            private final IBinder remote;

            FaceRecogInterfaceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
