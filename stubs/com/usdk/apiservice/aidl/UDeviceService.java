// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the device service the app binds (package com.usdk.apiservice). After register(true) it hands out
// the device's parts; before, they are refused with a RemoteException.
package com.usdk.apiservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.beeper.UBeeper;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.led.ULed;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.aidl.rfreader.URFReader;
import com.usdk.apiservice.aidl.serialport.USerialPort;
import com.usdk.apiservice.aidl.vectorprinter.UVectorPrinter;

public interface UDeviceService extends IInterface {
    String ACTION = "com.usdk.apiservice";
    String PACKAGE = "com.usdk.apiservice";

    void register(boolean useEpay) throws RemoteException;

    void unregister() throws RemoteException;

    UDeviceManager getDeviceManager() throws RemoteException;

    UBeeper getBeeper() throws RemoteException;

    ULed getLed(String rfDeviceName) throws RemoteException;

    UVectorPrinter getVectorPrinter() throws RemoteException;

    UPinpad getPinpad(KAPId kapId, int keySystem, String deviceName) throws RemoteException;

    UMagReader getMagReader() throws RemoteException;

    URFReader getRFReader(String deviceName) throws RemoteException;

    UICCpuReader getICCpuReader() throws RemoteException;

    USerialPort getSerialPort(String deviceName) throws RemoteException;

    abstract class Stub extends Binder implements UDeviceService {
        private static final String DESCRIPTOR = "com.usdk.apiservice.aidl.UDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** In process only: the service object behind the binder. */
        public static UDeviceService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof UDeviceService ? (UDeviceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
