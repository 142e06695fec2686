// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the card reader's LEDs, numbered 1 to 4.
package com.usdk.apiservice.aidl.led;

import android.os.RemoteException;

public interface ULed {
    void turnOn(int led) throws RemoteException;

    void turnOff(int led) throws RemoteException;
}
