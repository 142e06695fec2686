// Stand-in for the terminal vendor's device-service interface AidlDeviceService (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {
    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlDeviceService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlDeviceService ? (AidlDeviceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    IBinder getSystemService() throws RemoteException;
    IBinder getBuzzer() throws RemoteException;
    IBinder getDecoder() throws RemoteException;
    IBinder getLed() throws RemoteException;
    IBinder getPinPad(int index) throws RemoteException;
    IBinder getPrinter() throws RemoteException;
    IBinder getInsertCardReader() throws RemoteException;
    IBinder getRFIDReader() throws RemoteException;
    IBinder getPSAMReader(int slotNo) throws RemoteException;
    IBinder getMagCardReader() throws RemoteException;
    IBinder getCPUCard() throws RemoteException;
    IBinder getSerialPort(int index) throws RemoteException;
    IBinder getShellMonitor() throws RemoteException;
    IBinder getPedestal() throws RemoteException;
    IBinder getL2Emv() throws RemoteException;
    IBinder getL2Pure() throws RemoteException;
    IBinder getL2Paypass() throws RemoteException;
    IBinder getL2Paywave() throws RemoteException;
    IBinder getL2Entry() throws RemoteException;
    IBinder getL2Amex() throws RemoteException;
    IBinder getL2Qpboc() throws RemoteException;
    IBinder getCameraManager() throws RemoteException;
}
