// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the buzzer.
package com.usdk.apiservice.aidl.beeper;

import android.os.RemoteException;

public interface UBeeper {
    void startBeep(int milliseconds) throws RemoteException;
}
