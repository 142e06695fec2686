/*
 * Defines one binder call that returns the binder of a device chosen by DeviceType. The stub
 * decodes transaction 1 on the service side and the proxy encodes it on the client side. Both must
 * agree on the wire format: the interface token, an int flag of 1 or 0 for whether a type follows,
 * then the type's parcel form. The reply holds an exception header followed by the binder.
 * DeviceSet.fetchService makes this call for each device getter.
 */
package com.pos.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceManager extends IInterface {

    IBinder getDeviceBinder(DeviceType deviceType) throws RemoteException;

    abstract class IDeviceManagerStub extends Binder implements  IDeviceManager {

        /**
         * Must be the same on both ends; enforceInterface in onTransact rejects a call whose token
         * differs.
         */
        private static final  String DESCRIPTOR = "com.pos.sdk.IDeviceManager";
        static final int TRANSACTION_getDeviceBinder = 1;

        public IDeviceManagerStub(){
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, so a DeviceSet built on it fails in fetchService.
         */
        public static IDeviceManager asInterface(IBinder binder) {
            if(binder == null)
                return null;
            // In the service's own process this returns the stub itself, so calls skip parceling;
            // across processes a proxy is made.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof IDeviceManager)) {
                return (IDeviceManager) iInterface;
            }
            return new IDeviceManagerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getDeviceBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    DeviceType deviceType = null;
                    // Flag 0 means the proxy sent no type, and the implementation receives null.
                    if(data.readInt() != 0) {
                        deviceType =  DeviceType.CREATOR.createFromParcel(data);
                    }
                    IBinder binder = getDeviceBinder(deviceType);
                    // The exception header goes first because the proxy reads it with
                    // readException before readStrongBinder.
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class IDeviceManagerProxy implements IDeviceManager{

            private IBinder remote;

            IDeviceManagerProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder getDeviceBinder(DeviceType deviceType) throws RemoteException {
                // Parcels come from a pool and are recycled in the finally block even when
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(deviceType != null) {
                        data.writeInt(1);
                        deviceType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous, so the reply is filled when transact
                    // returns.
                    remote.transact(TRANSACTION_getDeviceBinder, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
