// Stand-in for the terminal vendor's device-service interface AidlSerialport (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.serialport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSerialport extends IInterface {
    abstract class Stub extends Binder implements AidlSerialport {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.serialport.AidlSerialport";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlSerialport asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlSerialport ? (AidlSerialport) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean open() throws RemoteException;
    boolean close() throws RemoteException;
    boolean init(int baudRate, byte dataBits, byte parity, byte stopBits) throws RemoteException;
    int sendData(byte[] data, int timeout) throws RemoteException;
    byte[] readData(int timeout) throws RemoteException;
}
