/*
 * Defines a remote LED interface for turning a colored LED on or off, plus the Binder stub and
 * proxy that carry those calls between processes. asInterface returns the local stub for an
 * in-process binder and otherwise a LedProxy. Each proxy call writes the token, a presence flag
 * and the color, and LedStub.onTransact reads them back and calls turnOn or turnOff on the service
 * implementation.
 */
package com.pos.sdk.led;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Led extends IInterface {
    void turnOn(LedColor color) throws RemoteException;

    void turnOff(LedColor color) throws RemoteException;

    public static abstract class LedStub extends Binder implements Led {
        private static final String DESCRIPTOR = "com.pos.sdk.led.ILed";

        /**
         * turnOn takes FIRST_CALL_TRANSACTION and turnOff the next code, and both sides must use
         * the same values.
         */
        static final int TRANSACTION_turnOn = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_turnOff = IBinder.FIRST_CALL_TRANSACTION + 1;

        public LedStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static Led asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface iin = b.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof Led) {
                return (Led) iin;
            }
            return new LedProxy(b);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_turnOn:
                    data.enforceInterface(DESCRIPTOR);
                    // color is declared in the turnOn case and reused by turnOff, since the cases
                    // share one scope.
                    LedColor color;

                    // An int flag precedes the color. If it is 0, the caller passed null, no color
                    // data follows and the service method receives null. Any nonzero value means a
                    // LedColor follows, which is read through its CREATOR.
                    if (data.readInt() != 0) {
                        color = LedColor.CREATOR.createFromParcel(data);
                    } else {
                        color = null;
                    }

                    this.turnOn(color);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_turnOff:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        color = LedColor.CREATOR.createFromParcel(data);
                    } else {
                        color = null;
                    }

                    this.turnOff(color);
                    reply.writeNoException();
                    return true;

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class LedProxy implements Led {

            private IBinder remote;

            LedProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void turnOn(LedColor color) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // This flag must match the readInt in onTransact. Writing the color without it
                    // would make the service read the color's ordinal as the flag.
                    if (color != null) {
                        data.writeInt(1);
                        color.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags of 0 make this a blocking call, so the reply holds the service's
                    // result when readException runs.
                    this.remote.transact(TRANSACTION_turnOn, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even if transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void turnOff(LedColor color) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    if (color != null) {
                        data.writeInt(1);
                        color.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(TRANSACTION_turnOff, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }


}
