// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the print job callback; onError with 240 or 244 = paper out, 243 = overheated.
package com.usdk.apiservice.aidl.vectorprinter;

import android.os.RemoteException;

public interface OnPrintListener {
    void onStart() throws RemoteException;

    void onFinish() throws RemoteException;

    void onError(int error, String message) throws RemoteException;

    abstract class Stub implements OnPrintListener {
    }
}
