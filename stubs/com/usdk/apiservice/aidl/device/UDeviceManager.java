// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// device information and the system clock (updateSystemDatetime takes yyyyMMddHHmmss).
package com.usdk.apiservice.aidl.device;

import android.os.RemoteException;

public interface UDeviceManager {
    DeviceInfo getDeviceInfo() throws RemoteException;

    boolean updateSystemDatetime(String datetime) throws RemoteException;
}
